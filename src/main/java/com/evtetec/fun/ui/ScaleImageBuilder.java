package com.evtetec.fun.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Renders views into bitmaps.
 */
public class ScaleImageBuilder {

    /**
     * Draws the view tree into a new bitmap of the given size. SurfaceView content is not captured.
     */
    public static Bitmap getScreenshot(View v, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}
