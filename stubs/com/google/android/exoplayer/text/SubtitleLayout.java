/*
 * Stand-in for ExoPlayer r1's com.google.android.exoplayer.text.SubtitleLayout (ExoPlayer r1 is
 * not served): draws the current cues centred near the bottom of the view, each on its own
 * background, in the set style, with the text height a fraction of the view height.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SubtitleLayout extends View {

    private final List<Cue> cues = new ArrayList<>();
    private CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT,
            CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
    private float fractionalTextSize = 0.0533f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues.clear();
        if (cues != null) {
            this.cues.addAll(cues);
        }
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (cues.isEmpty() || width <= 0) {
            return;
        }
        float textSize = fractionalTextSize * getHeight();
        textPaint.setTextSize(textSize);
        textPaint.setColor(style.foregroundColor);
        textPaint.setTypeface(style.typeface);
        backgroundPaint.setColor(style.backgroundColor);

        // Drawn from the bottom up, so the last cue sits lowest.
        float bottom = getHeight() - getPaddingBottom() - textSize;
        // Every cue is laid out centred across the whole padded width and stacked upward from the
        // bottom. The line, position and alignment that ExoPlayer's own layout reads from each cue
        // play no part here, since this stub's Cue holds only text.
        for (int i = cues.size() - 1; i >= 0; i--) {
            CharSequence text = cues.get(i).text;
            if (text == null || text.length() == 0) {
                continue;
            }
            StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            float top = bottom - layout.getHeight();
            for (int line = 0; line < layout.getLineCount(); line++) {
                float left = getPaddingLeft() + layout.getLineLeft(line);
                float right = getPaddingLeft() + layout.getLineRight(line);
                canvas.drawRect(left, top + layout.getLineTop(line), right, top + layout.getLineBottom(line), backgroundPaint);
            }
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            bottom = top;
        }
    }
}
