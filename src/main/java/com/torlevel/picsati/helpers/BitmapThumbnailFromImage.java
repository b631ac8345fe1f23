package com.torlevel.picsati.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 *
 * This class is to set the thumb nail of bitmap of the loading image.
 *
 */
public class BitmapThumbnailFromImage {


    /**
     *
     * To calculate the inSampleSize to set on the image bitmap to compress.
     * @param options (options of Bitmap factory)
     * @param req_width (width of ImageView)
     * @param req_height (height of ImageView)
     * @return int value of inSampleSize.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int req_width, int req_height){

        // image raw height and width
        int height = options.outHeight;
        int width = options.outWidth;
        int scaleSize = 1;
        // compute scale
        if(height > req_height || width > req_width){
            // calculate the compute scale
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles the scale while both halved sides divided by it still reach the requested
            // size, so the result is a power of two. Example: a 4000x3000 image into 500x500 gives
            // 1, 2, 4 and stops at 4, because 1500/8 is below 500; the image decodes at 1000x750.
            while((halfHeight/scaleSize) >= req_height && (halfWidth/scaleSize) >= req_width){
                scaleSize *= 2;
            }
        }
        return scaleSize;
    }


    /**
     *
     * To set bitmap for the imageView and to correct the bitmap orientation.
     * @param path (imageView data)
     * @param req_width (width of ImageView)
     * @param req_height (height of ImageView)
     * @return Bitmap of the imag.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int req_width, int req_height){

        // first get bitmap dimension
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, so the sample size
        // can be computed before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, req_width, req_height);

        // now actually decode bitmap
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds has to be false again here, or this call also returns no bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // to correct bitmap orientation.
        Bitmap orientationCorrected = ExifUtil.rotateBitmap(path, bitmap);

        // The key includes the requested size, so the same file at two sizes is cached twice. The
        // rotated bitmap is what gets cached.
        PicsatiSharedClass.getInstance().addBitmapToMemoryCache(
                PicsatiSharedClass.getInstance().getMemoryCachedImageKeyName(path, req_width, req_height),
                orientationCorrected);

        return orientationCorrected;
    }
}
