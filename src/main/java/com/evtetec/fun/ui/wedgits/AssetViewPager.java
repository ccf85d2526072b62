/*
 * Horizontal ViewPager that stops paging while ads play or while in landscape mode, refusing both
 * touch interception and touch handling in those states. Errors the base pager throws while
 * handling a touch are printed and treated as unhandled by returning false.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AssetViewPager extends ViewPager {

    private boolean playingAds = false;
    private boolean landscapeMode = false;

    public AssetViewPager(Context context) {
        super(context);
    }

    public AssetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from interception leaves the gesture to child views, such as an ad
        // player, instead of letting the pager claim it.
        if(playingAds || landscapeMode){

            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        }catch (IllegalArgumentException iae){
            iae.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(playingAds || landscapeMode){

            return false;
        }

        // Unlike interception, which catches only IllegalArgumentException, this catches any
        // Exception from the base handler.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setPlayingAds(boolean playingAds) {
        this.playingAds = playingAds;
    }

    public void setLandscapeMode(boolean landscapeMode) { this.landscapeMode = landscapeMode; }

}
