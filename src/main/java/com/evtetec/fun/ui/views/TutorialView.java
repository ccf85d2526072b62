/*
 * Image view that draws a dark translucent overlay over its image and cuts a transparent oval hole
 * in it at a point set by setOvalCenter. Each onDraw first fills the whole canvas with the overlay
 * color, then clears a fixed-size oval using the CLEAR transfer mode.
 */
package com.evtetec.fun.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.evtetec.fun.R;

public class TutorialView extends AppCompatImageView {

    /**
     * The oval size is in raw pixels and is not scaled by density. For example, centered at (500,
     * 400) the hole spans x 305 to 695 and y 274.5 to 525.5.
     */
    private static final float OVAL_WIDTH = 390;
    private static final float OVAL_HEIGHT = 251;

    /**
     * Both default to 0, so until setOvalCenter is called the hole is centered on the top-left
     * corner and only a quarter of it falls inside the view.
     */
    private float ovalCenterX;
    private float ovalCenterY;

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The hardware layer gives the view its own buffer, so the oval cleared in onDraw turns
        // transparent there. This includes the image drawn by super.onDraw, which shows whatever
        // lies behind the view.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setOvalCenter(float centerX, float centerY) {
        ovalCenterX = centerX;
        ovalCenterY = centerY;
        // Triggers a redraw so the hole moves as soon as the center changes.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save previous draw state
        canvas.save();

        // create our paint and set defaults
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(null);
        p.setColor(getResources().getColor(R.color.black_80_percent));
        canvas.drawPaint(p);

        // draw our source, the oval in transparent space
        p.setColor(Color.WHITE);
        // CLEAR ignores the paint color and erases the oval's pixels to full transparency.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawOval(
                new RectF(ovalCenterX - OVAL_WIDTH/2,
                        ovalCenterY - OVAL_HEIGHT/2,
                        ovalCenterX + OVAL_WIDTH/2,
                        ovalCenterY + OVAL_HEIGHT/2),
                p);

        // restore previous draw state
        canvas.restore();
    }
}
