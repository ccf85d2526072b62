package com.evtetec.fun.ui.wedgits.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.clans.fab.Label;

/**
 * The app's share menu on the library's FloatingActionMenu. Its toggle listener also hears when
 * opening or closing starts, and whether a tap on the menu button started it. forceHide puts the
 * items away at once, and in landscape the items show without labels.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public interface OnMenuToggleListener {
        /**
         * The menu has finished opening or closing.
         */
        void onMenuToggle(boolean opened);

        void startOpen(boolean fromClick);

        void startClose(boolean fromClick);
    }

    private OnMenuToggleListener toggleListener;
    private boolean fromClick;
    private boolean isLandscape;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the library's own toggle on the menu button, which the library sets while it
        // finishes inflating, to mark the toggle as a click.
        setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromClick = true;
                toggle(isAnimated());
                fromClick = false;
            }
        });
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
        super.setOnMenuToggleListener(new com.github.clans.fab.FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (toggleListener != null) {
                    toggleListener.onMenuToggle(opened);
                }
            }
        });
    }

    @Override
    public void open(boolean animate) {
        if (!isOpened() && toggleListener != null) {
            toggleListener.startOpen(fromClick);
        }
        super.open(animate);
    }

    @Override
    public void close(boolean animate) {
        if (isOpened() && toggleListener != null) {
            toggleListener.startClose(fromClick);
        }
        super.close(animate);
    }

    /**
     * Closes the menu without animation and hides every item and label straight away, also those
     * just made visible while the menu was closed.
     */
    public void forceHide() {
        if (isOpened()) {
            close(false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && child.getVisibility() != GONE) {
                FloatingActionButton item = (FloatingActionButton) child;
                item.hide(false);
                Label label = item.getLabelView();
                if (label != null) {
                    label.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * In landscape the items open without their labels; back in portrait the labels show with
     * the items again.
     */
    public void setIsLandscape(boolean isLandscape) {
        if (this.isLandscape == isLandscape) {
            return;
        }
        this.isLandscape = isLandscape;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                FloatingActionButton item = (FloatingActionButton) child;
                item.setLabelVisibility(isLandscape ? GONE : VISIBLE);
                Label label = item.getLabelView();
                if (!isLandscape && label != null && !isOpened()) {
                    label.setVisibility(INVISIBLE);
                }
            }
        }
    }
}
