package com.torlevel.picsati.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 *
 * This class is used to make the background thread to set the thumbnail of the image.
 * Used to avoid the UI hang.
 *
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * A weak reference lets the view be collected while the decode is still running.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String data = "";
    private Context mContext;
    private int mWidth, mHeight;

    /**
     *
     * This is the constructor of the class to set the variable data.
     * @param imageView (Defined ImageView)
     * @param mContext (Context of Application)
     * @param mWidth (Width of ImageView)
     * @param mHeight (Height of ImageView)
     */
    public BitmapWorkerTask(ImageView imageView, Context mContext, int mWidth, int mHeight){

        // use a WeakReference to ensure the ImageView can be GarbageCollected.
        imageViewReference = new WeakReference<ImageView>(imageView);

        this.mContext = mContext;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    /**
     *
     * Function to return the data.
     * @return path of the image being loaded
     */
    public String getData(){
        return data;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The path is stored so that getData can tell which image this task loads. It stays empty
        // until this method runs.
        data = params[0];

        return BitmapThumbnailFromImage.decodeSampledBitmapFromResource(data, mWidth, mHeight);
    }

    /**
     *
     * It sets the Image Bitmap
     * @param bitmap(Bitmap to set)
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // The result of a cancelled task is dropped.
        if(isCancelled()){
            bitmap = null;
        }
        if(imageViewReference != null && bitmap != null){
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = AsyncBitmapLoader.getBitmapWorkerTask(imageView);
            // The bitmap is set only if the view is still bound to this task. A reused view may
            // have moved on to a newer task, and an older result would overwrite its image.
            if(this == bitmapWorkerTask && imageView != null){
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
