/*
 * Hosts a stand-alone video ad in a full screen. After creation it reads whether it was opened by
 * a swipe-up. If the application holds a video asset, it puts a VideoPlayFragment into the
 * placeholder with that asset and flags to play at once; otherwise it finishes straight away. The
 * player reports the end through adsCompeleted, which marks the ad as played on the helper, sets
 * RESULT_OK and finishes. The back button is ignored, so the player's completion is the only path
 * that returns RESULT_OK.
 */
package com.evtetec.fun.ui.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.ui.fragments.VideoPlayFragment;

public class AdActivity  extends PureActivity implements VideoPlayFragment.FragmentCallback{

    public static final String EXTRA_FROM_SWIPE_UP = "EXTRA_FROM_SWIPE_UP";

    private boolean fromSwipeUp;
    /**
     * Taken from adHelper.getCurrent() when the activity object is constructed, before any
     * lifecycle method runs.
     */
    private adHelper adHelperInstance = adHelper.getCurrent();

    private VideoPlayFragment videoPlayer;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_ad;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Log.d("F84","#### AdActivity Activity Created ####");

        // Without extras, fromSwipeUp stays false and no slide animation is used on close.
        if (getIntent().getExtras() != null) {
            fromSwipeUp = getIntent().getExtras().getBoolean(EXTRA_FROM_SWIPE_UP, false);
        }

        // With no video asset, no player is added and the screen closes without adsCompeleted.
        if (AndroidApplication.getCurrent().getVideoAsset() != null) {
            Bundle args = new Bundle();
            args.putSerializable("extra_asset", AndroidApplication.getCurrent().getVideoAsset());
            args.putBoolean("EXTRA_PLAY_SWIPE_UP_AD", fromSwipeUp);
            args.putBoolean("EXTRA_STAND_ALONE_AD", true);
            args.putBoolean("EXTRA_PLAY_IMMEDIATELY", true);

            videoPlayer = new VideoPlayFragment();
            videoPlayer.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // replace puts the player in place of whatever currently occupies ad_placeholder.
            ft.replace(R.id.ad_placeholder, videoPlayer);
            ft.commit();

            setSystemUiVisibility();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //DO NOT allow them to close this with the back button.
        //they must close the ad
    }

    @Override
    public void setFunIconVisibility(boolean visability) {
        //not needed
    }

    //called by the video player when it is finished
    @Override
    public void adsCompeleted() {
        adHelperInstance.setAdPlayed();
        setResult(RESULT_OK, null);
        finish();
        if(fromSwipeUp) {
            // Called after finish() so the enter animation applies to the transition that closes
            // this screen.
            overridePendingTransition(R.anim.enter_slide_up, 0);
        }
    }


}
