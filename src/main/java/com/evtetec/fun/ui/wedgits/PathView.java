/*
 * A line-drawing view that reveals a path by animating a dash phase. setPath measures a path's
 * length; setPercentage stores progress from 0 to 1 and redraws; onDraw turns that progress into a
 * dash phase. The phase drives either one dash as long as the path, which grows the line, or
 * repeating short dashes, which makes them crawl. The no-argument setPath builds a fixed figure
 * around the view's centre and needs the view to have a size.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of how to create path animation
 */
public class PathView extends View {
    private static final String TAG = "PathView";

    /**
     * True for one dash covering the whole path, false for dashes of stroke width with gaps twice
     * that.
     */
    public boolean one;

    int strokeColor = Color.RED;
    float strokeWidth = 30;
    float percentage = 0.0f;

    Paint paint;
    Path path;

    /**
     * Recomputed by each setPath call.
     */
    float pathLength = 0.0f;

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);

        setPath(new Path());
    }

    public PathView(Context context) {
        this(context, null, 0);
    }

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPath(Path p) {
        path = p;
        PathMeasure measure = new PathMeasure(path, false);
        pathLength = measure.getLength();
    }

    /**
     * Only the first pair of each entry is used, as x then y, joined by straight lines; an empty
     * list throws from get(0).
     */
    public void setPath(List<float[][]> list){
        Log.d(TAG, "size " + list.size());
        Path path = new Path();
        path.moveTo(list.get(0)[0][0], list.get(0)[0][1]);
        for (int i = 1; i < list.size(); i++){
            path.lineTo(list.get(i)[0][0], list.get(i)[0][1]);
        }

        setPath(path);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example with one set: a length of 800 and percentage 0.25 give phase 600, so the first
        // 200 px are drawn; at 0 nothing shows, and at 1 all of it.
        float value = pathLength - percentage * pathLength;
        PathEffect pathEffect;
        if (one) {
            pathEffect = new DashPathEffect(new float[]{pathLength, pathLength}, value);
        } else {
            pathEffect = new DashPathEffect(new float[]{strokeWidth, strokeWidth * 2}, value);
        }
        paint.setPathEffect(pathEffect);

        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public void setPercentage(float percentage) {
        Log.d(TAG, "setPercentage: " + percentage);
        if (percentage > 0.99f) {
            //if animation is 0.99 - 1 it still counts as 1 in the DashPathEffect
            percentage = 1.0f;
        }
        this.percentage = percentage;
        invalidate();
    }

    /**
     * Steps one pixel diagonally 750 times from 50 px left of and below the centre. The points
     * trace two diamonds meeting at the centre, about 400 px wide and 200 px tall, ending one
     * pixel short of the centre.
     */
    public void setPath() {
        int centreX, centreY, x, y;

        centreX = getWidth() / 2;
        centreY = getHeight() / 2;
        x = centreX - 50;
        y = centreY + 50;

        List<float[][]> points = new ArrayList<>();

        for (int i = 0; i < 50; i++){
            points.add(new float[][]{{x,y}});
            x--;
            y++;
        }

        for (int i = 0; i < 100; i++){
            points.add(new float[][]{{x,y}});
            x--;
            y--;
        }

        for (int i = 0; i < 100; i++){
            points.add(new float[][]{{x,y}});
            x++;
            y--;
        }

        for (int i = 0; i < 200; i++){
            points.add(new float[][]{{x,y}});
            x++;
            y++;
        }

        for (int i = 0; i < 100; i++){
            points.add(new float[][]{{x,y}});
            x++;
            y--;
        }

        for (int i = 0; i < 100; i++){
            points.add(new float[][]{{x,y}});
            x--;
            y--;
        }

        for (int i = 0; i < 100; i++){
            points.add(new float[][]{{x,y}});
            x--;
            y++;
        }

        setPath(points);
    }
}
