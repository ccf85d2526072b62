package com.evtetec.id.android.lightboxinteraction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;

/**
 * Handles the stack of views that is maintained for the display of pages. Provides interface for
 * manipulating the view stack and getting information about it. Overall helps simplify view
 * management by abstracting away its dirty details.
 */
class DIDWebViewGroup {

    /**
     * Child index 0 is the top of the stack: push() inserts there and peek() reads it.
     */
    private LinearLayout webViewGroup;
    /**
     * Full screen is entered only while this is false; layout passes read it to choose the mode.
     */
    private boolean showCloseButton = false;

    /** Because soft keyboard doesn't fire an event, this is the next best thing. */
    private static final float SOFT_KBD_TO_SCREEN_RATIO = 0.15f;

    /**
     * Constructor for the WebView group which is passed in the LinearLayout where the views exist
     * on the native UI.
     * @param webViewGroup LinearLayout WebView group where the views or WebViews are located on the UI
     */
    DIDWebViewGroup(LinearLayout webViewGroup) {
        this.webViewGroup = webViewGroup;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /* SDK < 21 workaround: Don't use default HW acceleration layers */
            this.webViewGroup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addSoftKeyboardListener();
    }

    /**
     * Adds a soft keyboard listener to the view group to determine if it's a full screen.
     */
    private void addSoftKeyboardListener() {
        webViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectangle = new Rect();
                webViewGroup.getWindowVisibleDisplayFrame(rectangle);

                // Example: a 1920 px root with the visible frame ending at 1100 gives 820 px,
                // above the 288 px threshold (15%), so the keyboard counts as showing. A 120 px
                // navigation bar alone stays below it.
                int screenHeight = webViewGroup.getRootView().getHeight();

                // Measure the keyboard. Is it showing?
                int keypadHeight = screenHeight - rectangle.bottom;
                boolean isKeyboardShowing = keypadHeight > screenHeight * SOFT_KBD_TO_SCREEN_RATIO;

                // Leave full screen while the keyboard is showing.
                if (isKeyboardShowing) {
                    exitFullScreen();
                } else {
                    // Runs on every layout pass, so layoutNavigationUI() changes flags only when
                    // the current state disagrees with showCloseButton.
                    layoutNavigationUI();
                }
            }
        });
    }

    /**
     * Looks at the top web view page that the native UI is currently displaying.
     * @return View for the top web page
     */
    View peek() {
        Log.i("PRELOAD_INFO", "top web view being looked at.");
        // Returns null when the group has no children.
        return (webViewGroup == null) ? null : webViewGroup.getChildAt(0);
    }

    /**
     * Pushes the current web view page onto the native UI.
     * @param webView View for the web view that's being added to the display stack
     */
    void push(View webView) {
        Log.i("PRELOAD_INFO", "pushing web view.");
        if (webViewGroup != null) {
            try {
                // addView() throws when the view still has a parent; it is detached from that
                // parent and added again.
                webViewGroup.addView(webView, 0);
            } catch (Exception e) {
                if (webView.getParent() != null) {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                }
                webViewGroup.addView(webView, 0);
            }
        }
    }

    /**
     * Removes the current web view page from the native UI.
     */
    void pop () {
        Log.i("PRELOAD_INFO", "popping a webview");
        if (webViewGroup != null) {
            // pop the webview
            webViewGroup.removeViewAt(0);
            if (webViewGroup.getChildCount() > 0) {
                webViewGroup.getChildAt(0).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Change the state of the first element to be visible in the display stack again and add back
     * the current web view in the stack.
     * @param webView the current web view to be displayed in the observable group
     */
    void restoreWebView(final View webView) {
        Log.i("PRELOAD_INFO", "restoring a webview");
        if (webViewGroup != null) {
            // Afterwards the group holds only this view, so count() is 1.
            webViewGroup.removeAllViews();
            webViewGroup.addView(webView);
            webViewGroup.invalidate();
        }

    }

    /**
     * Sets the views to be hidden in the display stack.
     */
    void hideAll () {
        Log.i("PRELOAD_INFO", "hiding all webviews");
        if (webViewGroup != null) {
            for (int i = 0, count = webViewGroup.getChildCount(); i < count; i++) {
                // GONE also removes the hidden views from layout.
                webViewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears out all of the loaded views.
     */
    void clearViews() {
        webViewGroup.removeAllViews();
    }

    /**
     * Sets the visibility of the web view and web page group so the web page or spinner can be
     * seen by the user.
     * @param webViewState visibility for the web view and web page group
     */
    void setTopWebViewState(int webViewState) {
        // Setting the visibility on the container AND the web view is necessary.
        if (webViewGroup != null) {
            View topWebView = webViewGroup.getChildAt(0);
            // Nothing changes when the group is empty.
            if (topWebView != null) {
                topWebView.setVisibility(webViewState);
                webViewGroup.setVisibility(webViewState);
            }
        }
    }

    /**
     * Returns the number of web views in the web view group currently, not just what has
     * been seen.
     * @return int for the number of items in the web view group
     */
    int count() {
        return webViewGroup.getChildCount();
    }

    /**
     * Determines if the status bar is hidden based on the SDK configurations and calling the
     * appropriate method to hide or show the status bar.
     * @param context Activity context that will handle the status bar hiding
     * @param showCloseButton flag for whether or not the close button will be displayed
     */
    @SuppressLint("NewApi")
    void setNavigationUI(Context context, boolean showCloseButton) {
        this.showCloseButton = showCloseButton;

        // The flag is stored even when the context is gone, so later layout passes still use it.
        if (DIDUtils.isContextAlive(context)) {
            layoutNavigationUI();
        }
    }

    /**
     * Displays the navigation UI normally on the web view group. Uses system calls to perform this action.
     */
    private void exitFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Both branches clear HIDE_NAVIGATION, so layoutNavigationUI() then reads the
            // navigation bar as visible.
            webViewGroup.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            webViewGroup.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Removes the status bar margin added by enterFullScreen().
        setTopWebViewMargin(0);
    }

    /**
     * Brings up the full screen display of the web view group, hiding the navigation bar.
     * Uses system calls to perform this full screen hiding.
     */
    private void enterFullScreen() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // lay out as if nav bar hidden

        // Only set top margin if Status Bar should be visible.
        if (!DIDSessionConfig.isStatusBarHidden()) {
            // The margin keeps content below a visible status bar.
            setTopWebViewMargin(getStatusBarHeight());
        }

        webViewGroup.setSystemUiVisibility(newUiOptions);
    }

    /**
     * Changes the visibility of the navigation bar depending on whether the close button
     * should be shown.
     */
    private void layoutNavigationUI() {
        // A zero HIDE_NAVIGATION bit means the bar is visible. This reads the flags set by
        // enterFullScreen() and exitFullScreen().
        boolean isNavBarVisible = ((webViewGroup.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);

        if (!isNavBarVisible && showCloseButton) {
            exitFullScreen();
        } else if (isNavBarVisible && !showCloseButton) {
            enterFullScreen();
        }
    }

    private void setTopWebViewMargin(int marginHeight) {
        // The group's parent must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webViewGroup.getLayoutParams();
        params.setMargins(0, marginHeight, 0, 0);
        webViewGroup.setLayoutParams(params);
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = webViewGroup.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // Resource ID 0 means not found; the height is then 0 and no margin is added.
        if (resourceId > 0) {
            result = webViewGroup.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
