package com.evtetec.fun.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dark overlay with a hole in the shape of a mask drawable. The hole starts over the target view
 * and can be moved (maskX, maskY) and scaled (maskScale), also by property animators. Once the
 * view is laid out, the setup callback is told, so animations can use the real sizes.
 */
public class SpotlightView extends View {

    private static final int OVERLAY_COLOR = 0xCC000000;

    public interface AnimationSetupCallback {
        void onSetupAnimation(SpotlightView spotlight);
    }

    private int targetId;
    private int maskId;
    private Bitmap mask;

    private float maskX;
    private float maskY;
    private float maskScale = 1f;

    private boolean isSetup;
    private AnimationSetupCallback animationSetupCallback;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF maskRect = new RectF();

    public SpotlightView(Context context) {
        this(context, null);
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * The view, looked up in this window, that the hole is first centred on.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * The drawable whose opaque parts make the hole.
     */
    public void setMaskId(int maskId) {
        this.maskId = maskId;
        mask = null;
        invalidate();
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        animationSetupCallback = callback;
    }

    public float getMaskX() {
        return maskX;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    public float getMaskScale() {
        return maskScale;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isSetup && getWidth() > 0 && getHeight() > 0) {
            isSetup = true;
            centerOnTarget();
            // Posted, so the rest of the window has its sizes too when the callback reads them.
            post(new Runnable() {
                @Override
                public void run() {
                    if (animationSetupCallback != null) {
                        animationSetupCallback.onSetupAnimation(SpotlightView.this);
                    }
                }
            });
        }
    }

    private void centerOnTarget() {
        View target = getRootView().findViewById(targetId);
        if (target == null) {
            maskX = getWidth() / 2f;
            maskY = getHeight() / 2f;
            return;
        }
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(other);
        maskX = other[0] - own[0] + target.getWidth() / 2f;
        maskY = other[1] - own[1] + target.getHeight() / 2f;
    }

    private Bitmap getMask() {
        if (mask == null && maskId != 0) {
            Drawable drawable = getResources().getDrawable(maskId);
            int size = Math.round(getResources().getDisplayMetrics().density * 96);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(mask));
        }
        return mask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hole is cut into a layer of its own, so only the overlay loses its pixels.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(OVERLAY_COLOR);
        Bitmap maskBitmap = getMask();
        if (maskBitmap != null) {
            float halfWidth = maskBitmap.getWidth() * maskScale / 2f;
            float halfHeight = maskBitmap.getHeight() * maskScale / 2f;
            maskRect.set(maskX - halfWidth, maskY - halfHeight, maskX + halfWidth, maskY + halfHeight);
            canvas.drawBitmap(maskBitmap, null, maskRect, maskPaint);
        }
        canvas.restoreToCount(layer);
    }
}
