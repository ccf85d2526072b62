/*
 * Shows one dot per page in a vertical LinearLayout centred horizontally inside this FrameLayout,
 * and marks the current page by setting its dot selected. resetContents rebuilds the dots only
 * when the count changes, resets the current page to 0, and sizes the column's height from the dot
 * drawable. setCurrentPage only flips selected states. Construction starts with two pages.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtetec.fun.R;

public class PageIndicatorView extends FrameLayout {
    private static final int DEFAULT_PAGE_SIZE = 2;
    private static final int DEFAULT_MARGIN = 8;

    private LinearLayout mRootView;

    private int mPages;
    /**
     * Stays -1 until the first rebuild sets it to 0.
     */
    private int mCurrentPage = -1;

    public PageIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mRootView = new LinearLayout(getContext());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        addView(mRootView);

        // Padding and the margins below are raw pixels, not dp.
        setPadding(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);

        resetContents(DEFAULT_PAGE_SIZE);
    }

    public int getSize() {
        return mPages;
    }

    public void setSize(int size) {
        if(mRootView != null) {
            // While the column isn't built, only the count is stored.
            resetContents(size);
        } else mPages = size;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        if(mCurrentPage != currentPage) {
            for(int i = 0; i < mRootView.getChildCount(); i++) {
                View child = mRootView.getChildAt(i);
                // An index outside the dots leaves every dot unselected; the same index again is a
                // no-op.
                child.setSelected(i == currentPage);
            }
            mCurrentPage = currentPage;
        }
    }

    private void resetContents(int size) {
        // A request with the current count leaves the dots and the selected page alone.
        if(mRootView != null && mRootView.getChildCount() != size) {
            mCurrentPage = 0;

            mRootView.removeAllViews();

            for(int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.page_indicator_dot);
                imageView.setSelected(i == mCurrentPage);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
                mRootView.addView(imageView, lp);
            }

            mPages = size;

            final Drawable dot = ContextCompat.getDrawable(getContext(),R.drawable.page_indicator_dot);
            // Uses the drawable's intrinsic width plus both margins as each dot's share of the
            // column. Example: a 16 px dot gives 32 px, so 3 pages make the column 96 px tall.
            final int dotSize = dot.getIntrinsicWidth() + (2 * DEFAULT_MARGIN);

            FrameLayout.LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    mPages * dotSize,
                    Gravity.CENTER_HORIZONTAL);
            mRootView.setLayoutParams(lp);
        }
    }
}
