/*
 * Puts a bitmap for a file path into an ImageView, sized to the given width and height. loadBitmap
 * first looks in the shared memory cache under a key built from the path and size. On a miss, it
 * wraps the placeholder in an AsyncDrawable that points back at a new BitmapWorkerTask. A later
 * call for the same view can then find, compare and cancel the pending task through the view's
 * drawable alone. Tasks run on the thread pool executor, so several thumbnails decode at once.
 */
package com.torlevel.picsati.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows photo thumbnails: from the shared memory cache when there, else through a
 * BitmapWorkerTask bound to the view, so a recycled view only ever shows its latest photo.
 */
public class AsyncBitmapLoader {

    /**
     * The placeholder drawable that remembers which task the view waits for.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task alive; getBitmapWorkerTask may
         * then return null.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    public static void loadBitmap(Context context, ImageView imageView, String path, Bitmap placeholder, int width, int height) {
        if (imageView == null || path == null) {
            return;
        }
        String key = PicsatiSharedClass.getInstance().getMemoryCachedImageKeyName(path, width, height);
        Bitmap cached = PicsatiSharedClass.getInstance().getBitmapFromMemCache(key);
        if (cached != null) {
            // Cancels a pending load of another path, so its result is not delivered over the
            // cached bitmap; the return value does not matter here.
            cancelPotentialWork(path, imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // False only when this view is already loading the same path, so no second task starts.
        if (cancelPotentialWork(path, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, context, width, height);
            imageView.setImageDrawable(new AsyncDrawable(context.getResources(), placeholder, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }
    }

    /**
     * Cancels the view's earlier task when it loads another path. Returns false when the same
     * path is already loading.
     */
    private static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (path.equals(bitmapWorkerTask.getData())) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
        }
        return true;
    }

    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height into options, without allocating
        // pixels; the second pass decodes with the sample size chosen from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = BitmapThumbnailFromImage.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
