package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.text.BreakIterator;

/**
 * A TextView whose text shrinks to fit its box. The size set with setTextSize or setMaxTextSize
 * is the largest the text gets; whenever the text, the box or the line limit changes, the largest
 * size at which all of the text fits is used.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The text never gets smaller than this many sp.
     */
    static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        resize();
    }

    /**
     * The largest size, in sp like setTextSize.
     */
    public void setMaxTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize();
    }

    private void resize() {
        // onTextChanged also runs inside TextView's constructor, before maxTextSize is set.
        if (maxTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(this, maxTextSize));
        }
    }

    /**
     * The largest size, at most maxSize px, at which the view's text fits its box within its line
     * limit. Before the view has a size, maxSize.
     */
    static float fitTextSize(TextView view, float maxSize) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return maxSize;
        }
        float minSize = Math.min(maxSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, view.getResources().getDisplayMetrics()));
        CharSequence text = view.getText().length() > 0 ? view.getText() : " ";
        TextPaint paint = new TextPaint(view.getPaint());

        if (fits(view, text, paint, maxSize, width, height)) {
            return maxSize;
        }
        // Halves the range until it is under half a pixel; low always fits or is the minimum.
        float low = minSize;
        float high = maxSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            if (fits(view, text, paint, mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private static boolean fits(TextView view, CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
        if (layout.getLineCount() > view.getMaxLines()) {
            return false;
        }
        // A word wider than the box is broken mid-word, which also counts as not fitting.
        BreakIterator breaks = BreakIterator.getLineInstance();
        breaks.setText(text.toString());
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width
                    || (i < layout.getLineCount() - 1 && !breaks.isBoundary(layout.getLineEnd(i)))) {
                return false;
            }
        }
        return layout.getHeight() <= height;
    }
}
