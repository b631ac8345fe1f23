/*
 * Draws a loading indicator as an app resource bitmap spun around the centre of its bounds. The
 * animator from onCreateAnimators stores each angle in degrees and requests a redraw, and draw
 * applies that angle. The public context field must be set before the first draw, because draw
 * loads the bitmap through it.
 */
package com.torlevel.picsati.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlevel.picsati.R;
import com.wang.avi.Indicator;

import java.util.ArrayList;

public class MyCustomIndicator extends Indicator {

    public Context context;


    float scaleFloat = 1f;
    float degrees;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        try {
            // The bitmap is decoded again on every frame. Any exception while drawing is printed,
            // and that frame is skipped.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_about);

            int w = this.getWidth();
            int h = this.getHeight();
            // Until the indicator has bounds its width or height is zero, so nothing is drawn.
            if (w > 0 && h > 0) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                float px = this.getWidth() / 2;
                float py = this.getHeight() / 2;
                canvas.rotate(degrees, px, py);
                canvas.drawBitmap(scaled, 0, 0, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Keyframes every 90 degrees make one full turn per 1500 ms cycle, repeated forever.
        // Because 0 and 360 look the same, each restart shows no jump.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0f, 90f, 180f, 270f, 360f);

        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);


        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(rotateAnim);

        return animators;
    }

}
