/*
 * Compresses one picture, given by its file path, on a background thread, then passes the JPEG
 * bytes or null to the subclass's onPostExecute.
 */
package com.torlevel.picsati.helpers;

import android.content.Context;
import android.os.AsyncTask;

public abstract class ImageCompressionAsyncTask extends AsyncTask<String,Void,byte[]>
{

    Context context;

    public ImageCompressionAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected byte[] doInBackground(String... strings) {
        // A missing or null path yields null without touching any file.
        if (strings.length == 0 || strings[0] == null)
            return null;

        byte[] compressedImage = ImageUtils.compressImage(strings[0] , context);

        return compressedImage;
    }

    @Override
    protected abstract void onPostExecute(byte[] bytes);
}
