package com.evtetec.id.android.lightboxinteraction;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.id.android.DIDProgress;
import com.evtetec.id.android.DIDUtils;

/**
 * Displays the DIDProgress page for the progress of web page loading.
 */
public class DIDProgressDisplay {

    private static final String TAG_DID_PROGRESS = "DID_PROGRESS";

    private FragmentActivity activity;
    /**
     * One progress fragment is created per display and reused for every start and stop.
     */
    private DIDProgress progressView;

    public DIDProgressDisplay(FragmentActivity activity) {
        this.activity = activity;
        progressView = new DIDProgress();
    }

    /**
     * Starts progress by adding the progress view, unless it is already added.
     */
    public void startProgress() {
        if (DIDUtils.isContextAlive(activity)) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The tag lookup keeps the same fragment from being added twice. No transaction is
            // begun on a destroyed manager.
            if(!fm.isDestroyed() && fm.findFragmentByTag(TAG_DID_PROGRESS) == null) {
                try {
                    FragmentTransaction ft = fm.beginTransaction();
                    // Allowing state loss lets this run after the activity has saved its state;
                    // the added fragment is then not part of that saved state.
                    ft.add(android.R.id.content, progressView, TAG_DID_PROGRESS).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Handles progress changes for a page load.
     * @param progress int progress of the page being loaded
     */
    public void onProgress(int progress) {
        if (DIDUtils.isContextAlive(activity)) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Stops and hides the progress bar.
     */
    public void stopProgress() {
        if (DIDUtils.isContextAlive(activity)) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (!fm.isDestroyed()) {
                try {
                    fm.beginTransaction().remove(progressView).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Determine if the progress is visible.
     * @return true if the progress is visible, false otherwise
     */
    public boolean isProgressShowing() {
        // Fragment commits are asynchronous, so this can still read false right after
        // startProgress().
        return progressView.isVisible();
    }

}
