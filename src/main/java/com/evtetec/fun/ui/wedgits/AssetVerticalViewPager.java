/*
 * Vertical pager whose touch handling can be switched off. While landscape mode is set,
 * onTouchEvent returns false without passing the event to VerticalViewPager, so swipes do not
 * page.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AssetVerticalViewPager extends VerticalViewPager {

    private boolean landscapeMode;

    public AssetVerticalViewPager(Context context) {
        super(context);
    }

    public AssetVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(landscapeMode){

            return false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Interception is not overridden here, so only the pager's own touch handling is blocked.
     */
    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }
}
