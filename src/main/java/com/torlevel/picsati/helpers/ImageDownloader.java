/*
 * Downloads a picture from a URL on a background thread, decodes it into a Bitmap and shows it in
 * the given ImageView on the main thread.
 */
package com.torlevel.picsati.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    ImageView bmImage;

    public ImageDownloader(ImageView imageview) {
        this.bmImage = imageview;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        // Only the first argument is used.
        String urldisplay = args[0];
        Bitmap bitmap = null;
        try (InputStream in = new URL(urldisplay).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }
}
