/*
 * Draws one curved path twice, as a stroked line revealed by a dash effect and as an arrowhead
 * shape stamped along the same path, then animates both in an endless loop. On the first size
 * change the path is built from the view's size and wrapped in SvgPath for its length and bounds,
 * and the handler is posted a message. The handler alternates two ObjectAnimators: "drag" runs
 * from 1 to 0 and grows the line with the arrowhead riding on its tip, then "offset" runs from 100
 * to 0 and turns the line into moving short dashes. Each animator's end posts the next message.
 * Detaching cancels the current animator and drops pending messages, and reattaching restarts the
 * loop.
 */
package com.evtetec.fun.ui.wedgits;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;

public class NoFavView extends View {

    /**
     * Length in milliseconds of each animation phase; it defaults to 4000.
     */
    private int mDuration;
    /**
     * Multiplies (1 - drag) to get the opacity, so with the default of 10 the drawing is fully
     * opaque once drag falls to 0.9.
     */
    private float mFadeFactor;
    private int mRadius;

    /**
     * Arrowhead size in pixels; the length is also the smallest dash phase, which keeps room for
     * the arrowhead at the end of the line.
     */
    private int mArrowLength;
    private int mArrowHeight;

    /**
     * Current progress of the drag animation: 1 shows nothing of the line and 0 shows all of it.
     */
    private float mDrag;
    private int mPathChoice;

    // region Paints
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paints below are copies of mPaint, so they share its stroke width and colour but hold
     * their own path effect and alpha.
     */
    private Paint mArrowPaint;
    private Paint mArrowPathPaint;
    // endregion

    private SvgPath mArrowPath;

    // region Construct
    public NoFavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AnimatedArrowView, defStyle, 0);
        if (a != null) {
            try {
                // Attributes are read by index from the AnimatedArrowView styleable; on any
                // throwable the array is recycled before it is rethrown, and on success it is
                // recycled after the block.
                mPaint.setStrokeWidth(a.getFloat(0, 1));
                mPaint.setColor(a.getColor(1, Color.BLACK));
                mDuration = a.getInt(3, 4000);
                mFadeFactor = a.getFloat(4, 10);
                mRadius = a.getDimensionPixelSize(5, 50);
                mArrowLength = a.getDimensionPixelSize(6, 32);
                mArrowHeight = a.getDimensionPixelSize(7, 18);
            } catch (Throwable e) {
                if (a != null)
                    a.recycle();
                throw e;
            }
        }
        if (a != null)
            a.recycle();
        // Runs after the attributes are read, so the paint copies made in init pick up the
        // configured stroke width and colour.
        init();
    }

    public NoFavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoFavView(Context context) {
        this(context, null, 0);
    }
    // endregion

    private void init() {
        // Set before the copies below so that both derived paints also stroke rather than fill.
        mPaint.setStyle(Paint.Style.STROKE);

        mArrowPaint = new Paint(mPaint);

        mArrowPathPaint = new Paint(mPaint);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // mArrowPath is still null at this point, so this only records drag 1; the effects are
        // applied once the path exists.
        setDrag(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mArrowPath != null) {
            canvas.save();
            // Centres the path's bounds inside the view.
            canvas.translate((getWidth() - mArrowPath.bounds.width()) / 2f, (getHeight() - mArrowPath.bounds.height()) / 2f);
            canvas.drawPath(mArrowPath.path, mArrowPathPaint);
            // Once drag has reached 0, which holds through the whole offset phase, the arrowhead
            // is drawn 15 px above the line.
            if (mDrag <= 0) {
                canvas.translate(0, -15);
            }
            canvas.drawPath(mArrowPath.path, mArrowPaint);
            canvas.restore();
        }
    }

    /**
     * Guards the one-time setup, because the path needs the first real width and height; later
     * size changes do not rebuild it.
     */
    private boolean started;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(!started) {
            started = true;

            mArrowPath = new SvgPath(makeDragPath2(), mArrowPathPaint);
            if(!isInEditMode()) {
                // Applies the path effects now that mArrowPath exists, so the first frame starts
                // hidden; edit mode skips this.
                setDrag(1f);
            }

            handler.sendEmptyMessageDelayed(LOOP_PATH, 500);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if the first size change has already set things up; otherwise
        // onSizeChanged will start it.
        if (started) {
            handler.sendEmptyMessageDelayed(LOOP_PATH, 500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mLoopAnimator != null) {
            mLoopAnimator.cancel();
            mLoopAnimator = null;
        }
        // Comes after the cancel because cancelling an animator still calls onAnimationEnd, whose
        // listener posts the next message; clearing here drops that message.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // region Animated drag
    /**
     * @param drag in a [0, 1] range
     */
    public void setDrag(float drag) {
        mDrag = drag;
        if (mArrowPath != null) {
            if (!isInEditMode()) {
                mArrowPath.paint.setPathEffect(createPathEffect(mArrowPath.length, mDrag, mArrowLength));
                mArrowPaint.setPathEffect(createArrowPathEffect(mArrowPath.length, mDrag, mArrowLength));
            }
            // Example: with a fade factor of 10 and drag 0.95, (1 - 0.95) * 10 = 0.5 and the alpha
            // is 127; at drag 1 the alpha is 0.
            final int alpha = (int) (Math.min((1 - mDrag) * mFadeFactor, 1) * 255);
            mArrowPath.paint.setAlpha(alpha);
            mArrowPaint.setAlpha(alpha);
            invalidate();
        }
    }

    /**
     * Target of the "offset" animator, found by name. It replaces the line's effect with 20 px
     * dashes and 30 px gaps whose phase moves, so the dashes appear to march. The arrowhead keeps
     * its last effect. It expects mArrowPath to exist, which holds because the loop starts only
     * after onSizeChanged builds it.
     */
    public void setOffset(float offset) {
        if (!isInEditMode()) {
            mArrowPath.paint.setPathEffect(new DashPathEffect(new float[]{20, 30}, offset));
        }
        invalidate();
    }
    // endregion

    //region Path Effects

    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        // With an on/off pattern of one path length each, a phase p draws the path from 0 to
        // length - p. Example: length 1000 and drag 0.5 give phase 500, which shows the first
        // half. The floor of mArrowLength stops the line that far short of the end.
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    private PathEffect createArrowPathEffect(float pathLength, float phase, float offset) {
        // The arrowhead is stamped once per path length, at distance length - phase, which is
        // where the visible line ends. At drag 0 with the default 32 px arrow it sits at length -
        // 32, so its tip reaches the path's end.
        return new PathDashPathEffect(makeArrow(mArrowLength, mArrowHeight), pathLength,
                Math.max(phase * pathLength, offset), PathDashPathEffect.Style.ROTATE);
    }
    // endregion

    // region Utility methods

    private static Path makeDragPath(int radius) {
        Path p = new Path();
        RectF oval = new RectF(0, 0, radius * 2f, radius * 2f);

        float cx = oval.centerX();
        float cy = oval.centerY();
        float rx = oval.width() / 2;
        float ry = oval.height() / 2;

        // sqrt(2) - 1 and sqrt(2) / 2
        float sx = rx * 0.41421357f;
        float sy = ry * 0.41421357f;
        float mx = rx * 0.70710677f;
        float my = ry * 0.70710677f;

        float L = oval.left;
        float T = oval.top;
        float R = oval.right;
        float B = oval.bottom;

        p.moveTo(R, cy);
        p.quadTo(R, cy + sy, cx + mx, cy + my);
        p.quadTo(cx + sx, B, cx, B);
        p.quadTo(cx - sx, B, cx - mx, cy + my);
        p.quadTo(L, cy + sy, L, cy);
        p.quadTo(L, cy - sy, cx - mx, cy - my);
        p.quadTo(cx - sx, T, cx, T);
        p.lineTo(cx, T - oval.height() * 1.3f);

        return p;
    }

    /**
     * Coordinates are fractions of the view's current size, so this must run after layout; at zero
     * size every point collapses and the length is 0.
     */
    private Path makeDragPath2() {
        float w = getWidth();
        float h = getHeight();

        Path p = new Path();
        p.moveTo(w * 0.5f, 0);
        p.cubicTo(w * 0.5f, h * 0.25f, w * 0.332f, h * 0.41f, w * 0.435f, h * 0.57f);
        p.cubicTo(w * 0.54f, h * 0.75f, w, h * 0.79f, w * 0.95f, h * 0.48f);
        p.cubicTo(w * 0.9f, h * 0.18f, w * 0.05f, h * 0.09f, 0, h * 0.5f);
        p.cubicTo(0, h * 0.85f, w * 0.93f, h * 0.7f, w * 0.93f, h * 0.82f);
        p.lineTo(w * 0.94f, h * 0.935f);
        return p;
    }


    /**
     * Builds a horizontal line at half the height, running right to left from 95% to 5% of the
     * width.
     */
    private Path makeLeftArrowPath() {
        float w = getWidth();
        float h = getHeight();

        Resources res = AndroidApplication.getTheResources();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        Path p = new Path();
        p.moveTo(w * 0.95f, h * 0.5f);
        p.lineTo(w * 0.05f, h * 0.5f);

        return p;
    }

    private int convertPXtoDP(int pixels) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Divides by the horizontal dpi over 160; for example, at 320 xdpi, 100 px becomes 50.
        return Math.round(pixels / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Builds a closed triangle in local coordinates, with x along the path's direction under
     * ROTATE style. With the defaults 32 by 18, the base runs from (2, -9) to (2, 9) and the tip
     * is at (32, 0).
     */
    private static Path makeArrow(float length, float height) {

        int tip = 2;
        Path p = new Path();
        p.moveTo(tip, -height / 2);
        p.lineTo(length, 0);
        p.lineTo(tip, height / 2);
        p.close();
        return p;
    }

    // region Classes
    public static class SvgPath {
        /**
         * Scratch region shared by every instance; each constructor rasterises its path into it to
         * read the bounds.
         */
        private static final Region sRegion = new Region();
        /**
         * A clip spanning the whole int range, so no part of the path is cut off when it is turned
         * into a region.
         */
        private static final Region sMaxClip = new Region(Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        final Path path;
        final Paint paint;
        final float length;
        final PathMeasure measure;
        final Rect bounds;

        SvgPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            // forceClosed is false, so the length is that of the open contour as drawn.
            measure = new PathMeasure(path, false);
            length = measure.getLength();
            sRegion.setPath(path, sMaxClip);
            bounds = sRegion.getBounds();
        }
    }
    // endregion

    // Helpers
    private static final int LOOP_PATH = 1;
    private static final int LOOP_ARROW = 2;

    /**
     * The animator currently running, kept so that detaching can cancel it.
     */
    private ObjectAnimator mLoopAnimator;

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOOP_PATH: {
                    // "drag" resolves to setDrag, so a rename there would break this animation.
                    ObjectAnimator drag = ObjectAnimator.ofFloat(NoFavView.this, "drag", 1f, 0f).setDuration(mDuration);
                    mLoopAnimator = drag;
                    drag.start();

                    // Added after start, but it still fires because the end comes later on the
                    // same thread.
                    drag.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // A 50 ms pause between the drag phase and the marching dashes.
                            handler.sendEmptyMessageDelayed(LOOP_ARROW, 50);
                        }
                    });
                }
                break;

                case LOOP_ARROW: {
                    ObjectAnimator offset = ObjectAnimator.ofFloat(NoFavView.this, "offset", 100, 0f).setDuration(mDuration);
                    offset.setRepeatMode(ValueAnimator.RESTART);
                    mLoopAnimator = offset;
                    offset.start();

                    offset.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Goes straight back to the drag phase, which closes the loop.
                            handler.sendEmptyMessage(LOOP_PATH);
                        }
                    });
                }
                break;
            }
        }
    };

}
