package com.evtetec.fun.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evtetec.fun.Utils.adHelper;
import com.evtetec.fun.testutil.StandIn;
import com.evtetec.fun.ui.adapters.AssetPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the start-up and feed tests: the stand-in server, a stored age, media the
 * player can prepare, and waiting for the app's background work.
 */
final class FeedTestSupport {

    private FeedTestSupport() {
    }

    /**
     * Points the app at the stand-in server, lets every video source prepare (5 s long) and
     * clears the ad state other tests may have left in the app-wide ad helper.
     */
    static void setUp() throws Exception {
        StandIn.url();
        // The feed starts the sign-in session, which binds the app's services.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        adHelper.getCurrent().resetAdTracking();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20);
    }

    /** Waits as above, moving the looper clock this many ms a step. */
    static void waitFor(Callable<Boolean> condition, long clockStepMs) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock too, so delayed work (Picasso's batched deliveries) runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMs));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /**
     * The feed as a returning user opens it, once its first block is in the pager.
     */
    static MainActivity startFeed(Intent intent) throws Exception {
        prefs().edit().putInt("pref_age", 20).commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> adapter(activity).getCount() >= 30);
        return activity;
    }

    static AssetPagerAdapter adapter(MainActivity activity) {
        return (AssetPagerAdapter) activity.viewPager.getAdapter();
    }

    /**
     * Moves the feed to a page as a swipe would, and returns that page's fragment.
     */
    static Fragment showPage(MainActivity activity, int position) throws Exception {
        activity.viewPager.setCurrentItem(position, false);
        idle();
        return adapter(activity).getRegisteredFragment(position);
    }
}
