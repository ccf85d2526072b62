/*
 * Shows an image asset with a camera icon and two prompt texts placed inside the image's
 * transparent hole, and opens the selfie creator when the image is tapped. onViewCreated records
 * the screen size, adds a fixed-size icon to the frame, loads the icon through Picasso and hides
 * the prompt. When the image has loaded, onImageViewLoaded finds the hole, maps it onto the
 * screen, centers and shrinks the icon to fit, and places one text over each half of the icon. The
 * hole search works on a quarter-size copy: it samples every tenth pixel to find the widest
 * transparent run, then searches outward from that run for opaque edges. pixels and the scaled
 * size are shared between getRectInLargestHole and its two helpers.
 */
package com.evtetec.fun.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.ui.Navigator;
import com.evtetec.fun.ui.activities.SelfieCreatorActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SelfieFragment extends ImageFragment {

    /**
     * Row-major alpha source for isTransparent, indexed as x + y * scaledWidth. It is filled by
     * getRectInLargestHole.
     */
    private int[] pixels;
    private int scaledWidth;
    private int scaledHeight;

    @BindView(R.id.frame)
    FrameLayout frame;

    @BindView(R.id.prompt_top_text)
    TextView promptTopText;

    @BindView(R.id.prompt_bottom_text)
    TextView promptBottomText;

    private ImageView cameraPromptImageView;
    private int screenWidth;
    private int screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showShareAndHeart = false;
        return inflater.inflate(R.layout.fragment_selfie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The icon is a fixed 208 by 208 pixels. NO_GRAVITY places it at the frame's top-left, so
        // setX and setY later set its absolute position.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(208, 208);
        layoutParams.gravity = Gravity.NO_GRAVITY;

        cameraPromptImageView = new ImageView(getActivity());
        cameraPromptImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.addView(cameraPromptImageView, layoutParams);

        Target promptTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                cameraPromptImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to a Target. Storing it as the view's tag keeps it
        // alive until the bitmap arrives.
        cameraPromptImageView.setTag(promptTarget);
        AndroidApplication.getPicasso().load(R.drawable.selfiefeed_camera).into(promptTarget);

        // The icon and texts stay hidden until onImageViewLoaded has positioned them.
        cameraPromptImageView.setVisibility(View.INVISIBLE);
        promptTopText.setVisibility(View.INVISIBLE);
        promptBottomText.setVisibility(View.INVISIBLE);

        DMOTracker.INSTANCE.gameEventWithMessage("selfie_view|feed", "selfie_prompt/" + asset.getTitle(), asset.getId() + "/unknown", "portrait");
    }

    @Override
    protected void onImageViewLoaded() {
        cameraPromptImageView.setVisibility(View.VISIBLE);
        promptTopText.setVisibility(View.VISIBLE);
        promptBottomText.setVisibility(View.VISIBLE);

        // The icon is treated as square, so its width serves as its size in both axes.
        int iconSize = cameraPromptImageView.getWidth();

        RectF fractionFrame = getRectInLargestHole();
        // Fractions of the image become screen pixels, with the image taken as filling the screen.
        // Example: (0.25, 0.25, 0.75, 0.5) on a 1080x1920 screen gives (270, 480, 810, 960).
        RectF desiredFrame = new RectF(fractionFrame.left * screenWidth, fractionFrame.top * screenHeight, fractionFrame.right * screenWidth, fractionFrame.bottom * screenHeight);

        float smallestExtent = Math.min(desiredFrame.right - desiredFrame.left, desiredFrame.bottom - desiredFrame.top);
        // The scale is capped at 1, so the icon only ever shrinks. A 540x480 region with a
        // 208-pixel icon keeps scale 1; a 100-pixel region gives about 0.48.
        float scale = Math.min(1, smallestExtent / iconSize);

        float centerX = desiredFrame.left + ((desiredFrame.right - desiredFrame.left) * .5f);
        float centerY = desiredFrame.top + ((desiredFrame.bottom - desiredFrame.top) * .5f);

        // Offsets use the unscaled size. Scaling pivots on the view's center by default, so the
        // icon stays centered on the hole at any scale.
        cameraPromptImageView.setX(centerX - (iconSize * 0.5f));
        cameraPromptImageView.setY(centerY - (iconSize * 0.5f));
        cameraPromptImageView.setScaleX(scale);
        cameraPromptImageView.setScaleY(scale);
        cameraPromptImageView.invalidate();

        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) promptTopText.getLayoutParams();
        // Each text gets half the icon's unscaled layout height, so together they cover the icon's
        // height.
        topLayoutParams.height = (int) (cameraPromptImageView.getHeight() * 0.5f);
        promptTopText.setLayoutParams(topLayoutParams);

        FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) promptBottomText.getLayoutParams();
        bottomLayoutParams.height = (int) (cameraPromptImageView.getHeight() * 0.5f);
        promptBottomText.setLayoutParams(bottomLayoutParams);

        promptTopText.setX(centerX - promptTopText.getWidth() * .5f);
        promptTopText.setY(cameraPromptImageView.getY());
        promptTopText.invalidate();

        promptBottomText.setX(centerX - promptBottomText.getWidth() * .5f);
        // The top text starts at the icon's top edge and the bottom text at the hole's center,
        // splitting the icon between them.
        promptBottomText.setY(centerY);
        promptBottomText.invalidate();
    }

    // Scans a downsampled copy of the image for the widest transparent run and returns
    // the bounds of that hole as fractions of the image size (whole image if none is found).
    private RectF getRectInLargestHole() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // Sample step in downsampled pixels, downsampling factor, and the run width, as a fraction
        // of image width, beyond which the image counts as all transparent.
        int samplingTransparentSize = 10;
        float fullRangeToFractionFactor = 0.25f;
        float lengthOfHoleThatWouldMeanImageIsAllJustTransparency = 0.75f;

        // Example: a 1080x1920 bitmap becomes 270x480, giving sampled rows 0, 10, … 470 and
        // sampled columns 0, 10, … 260.
        scaledWidth = (int)(bitmap.getWidth()*fullRangeToFractionFactor);
        scaledHeight = (int)(bitmap.getHeight()*fullRangeToFractionFactor);
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        pixels = new int[scaledWidth*scaledHeight];
        bitmap.getPixels(pixels,0,scaledWidth,0,0,scaledWidth,scaledHeight);

        int bestHoleVertical=0;
        int bestHoleHorizontal=0;
        int bestTransparencySize=0;
        for(int i=0; i<scaledHeight; i+=samplingTransparentSize)
        {
            // -1 means no run is open on this row. A run opens at a transparent sample and closes
            // at the next opaque sample or at the row's last sample.
            int startHoleHorizontal=-1;
            for(int j=0; j<scaledWidth; j+=samplingTransparentSize)
            {
                boolean currentlyTransparent = isTransparent(j,i);

                if(startHoleHorizontal==-1 && currentlyTransparent)
                    startHoleHorizontal=j;
                else if(startHoleHorizontal!=-1 && (!currentlyTransparent || j+samplingTransparentSize>=scaledWidth))
                {
                    int distance = j-startHoleHorizontal;
                    // A run wider than 75% of the scaled width, such as over 202.5 pixels out of
                    // 270, is taken to mean the whole image is a hole.
                    if(distance > scaledWidth*lengthOfHoleThatWouldMeanImageIsAllJustTransparency)
                        return new RectF(0,0,1,1);

                    if(distance>bestTransparencySize)
                    {
                        bestHoleVertical=i;
                        bestHoleHorizontal=startHoleHorizontal;
                        bestTransparencySize=distance;
                    }
                    startHoleHorizontal=-1;
                }
            }
        }

        // No transparent run on any sampled row, so the whole image is used.
        if(bestTransparencySize==0)
            return new RectF(0,0,1,1);

        // Starts the edge searches from the middle of the widest run, on the row where it was
        // found.
        Point pointInsideCircle = new Point(bestHoleHorizontal+bestTransparencySize/2,bestHoleVertical);

        Point pointOnALeftCircleEdge=findFirstOpaquePointBetween(pointInsideCircle,new Point(0,pointInsideCircle.y));
        Point pointOnARightCircleEdge=findFirstOpaquePointBetween(pointInsideCircle,new Point(scaledWidth-1,pointInsideCircle.y));
        Point pointOnABottomCircleEdge=findFirstOpaquePointBetween(pointInsideCircle,new Point(pointInsideCircle.x,scaledHeight-1));
        Point pointOnATopCircleEdge=findFirstOpaquePointBetween(pointInsideCircle,new Point(pointInsideCircle.x,0));
        // Each edge comes from a bisection toward the image border. Where no opaque pixel lies in
        // between, the border itself becomes the edge.
        Rect rect = new Rect(pointOnALeftCircleEdge.x, pointOnATopCircleEdge.y, pointOnARightCircleEdge.x, pointOnABottomCircleEdge.y);

        // Divides by the scaled size, so the result is independent of the downsampling.
        return new RectF((float)rect.left/scaledWidth, (float)rect.top/scaledHeight, (float)rect.right/scaledWidth, (float)rect.bottom/scaledHeight);
    }

    private boolean isTransparent(int x, int y)
    {
        // Alpha values from 0 to 4 count as transparent; 5 and above count as opaque.
        int a=Color.alpha(pixels[x+y*scaledWidth]);
        if(a<5)
            a=0;
        return a==0;
    }

    private Point findFirstOpaquePointBetween(Point pointThatShouldBeTransparent, Point pointThatShouldBeOpaque)
    {
        // Bisects between a transparent and an opaque point, moving whichever end matches the
        // midpoint's transparency. It stops when the midpoint rounds onto an endpoint and returns
        // the opaque end. Example: from x=135 toward x=0 it tests 67, then 33 or 101, and so on,
        // until the two ends are adjacent.
        Point midPoint = new Point((int)(pointThatShouldBeTransparent.x + (pointThatShouldBeOpaque.x - pointThatShouldBeTransparent.x)*.5f), (int)(pointThatShouldBeTransparent.y + (pointThatShouldBeOpaque.y - pointThatShouldBeTransparent.y)*.5f));

        if(midPoint.equals(pointThatShouldBeTransparent) || midPoint.equals(pointThatShouldBeOpaque))
            return pointThatShouldBeOpaque;

        if(isTransparent(midPoint.x, midPoint.y))
            return findFirstOpaquePointBetween(midPoint,pointThatShouldBeOpaque);
        else
            return findFirstOpaquePointBetween(pointThatShouldBeTransparent, midPoint);
    }

    @Override
    public void onImageClick() {
        Log.d("F84", "SelfieFragment.onImageClick()");
        DMOTracker.INSTANCE.gameEventWithMessage("selfie_tap|feed", "selfie_prompt/" + asset.getTitle(), asset.getId() + "/unknown", "portrait");
        new Navigator().navigateToSelfieCreator(getActivity(), SelfieCreatorActivity.SourceJourney.MainActivity);
        // Passing 0, 0 turns off the enter and exit animations for the switch to the selfie
        // creator.
        getActivity().overridePendingTransition(0, 0);
    }
}
