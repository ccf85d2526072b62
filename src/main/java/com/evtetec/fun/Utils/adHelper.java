package com.evtetec.fun.Utils;

import android.util.Log;

import com.evtetec.fun.network.models.Stack;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Decides when to show ads from a time trigger and/or a swipe trigger, and counts per-menu clicks
 * and post-submit calls for menu ads. getCurrent returns one shared instance, but the constructor
 * is public, so other instances can exist.
 */
public class adHelper {
    public enum SubmitMenuItem { Submit, Print, Save, Copy, Close, Share }

    static final String TAG = "AdHelper";

    // singleton current
    static adHelper current = new adHelper();

    public static adHelper getCurrent() {
        return current;
    }

    //  Configuration parameters
    int maximumAdPlaybackCount = -1;        // -1 means dont worry about it
    int adPlaybackCount;

    boolean useTimeTrigger = true;          // if defined playback ads based on
    boolean useSwipeTrigger = false;        // either a swipe count or time count
    int adFrequency = 90;                   // second
    int adInitialWait = 90;                 // Time until the first Ad shows
    int adInitialSwipes = 5;                // Swipes before ad shows if used
    int adSwipeFrequency = 15;              // Swipe frequency after first ad shows
    boolean pastFirstAd = false;            // whether the first ad has already played
    boolean adResetTimerOnForeground = false; // Auto-reset timer

    /**
     * This works as a fractional rate through postSubmitAdAccumulator. With 0.5, calls 1, 3, 5
     * show an ad. With 1, every call shows one. With 0, none do.
     */
    double adPostSubmitFrequency = 0.5;     // show ad after every nth post menu ad is hit (1 = every time; 0 = never)

    int adSwipeListDefaultAdIndex = 3;      // where in the swipe list to place the default ad
    public int getAdSwipeListDefaultAdIndex() {
        return adSwipeListDefaultAdIndex;
    }


    /**
     * Starting at 1 means the first post-submit call shows an ad whenever the frequency is
     * non-zero.
     */
    double postSubmitAdAccumulator = 1;

    //  Runtime values

    Calendar lastPlayedTime;
    Calendar adPausedAt;
    int swipes;
    Calendar nextAdDueAt;
    boolean timeToShowAd;

    // how many times a specific menu is clicked before ad is shown
    private HashMap<SubmitMenuItem, Integer> submitMenuCounts = new HashMap<>();
    private HashMap<SubmitMenuItem, Integer> submitMenuAdWhenCounts = new HashMap<>();


    public adHelper() {
    }

    /**
     * A null item leaves all settings and runtime state unchanged. This does not clear
     * timeToShowAd or adPlaybackCount.
     */
    public void initFrom(Stack item) {
        if (null != item) {
            useTimeTrigger = item.isAdTriggerTime();
            useSwipeTrigger = item.isAdTriggerSwipes();

            adFrequency = item.getAdFrequency();
            adSwipeFrequency = item.getAdSwipeFrequency();
            adPostSubmitFrequency = item.getAdPostSubmitFrequency();
            adSwipeListDefaultAdIndex = item.getAdSwipeListDefaultAdIndex();

            adInitialWait = item.getAdInitialWait();
            adInitialSwipes = item.getAdInitialSwipes();

            submitMenuCounts.put(SubmitMenuItem.Submit, 0);
            submitMenuCounts.put(SubmitMenuItem.Print, 0);
            submitMenuCounts.put(SubmitMenuItem.Close, 0);
            submitMenuCounts.put(SubmitMenuItem.Copy, 0);
            submitMenuCounts.put(SubmitMenuItem.Save, 0);


            submitMenuAdWhenCounts.put(SubmitMenuItem.Submit, item.getAdMemeGeneratorButtonSubmit());
            submitMenuAdWhenCounts.put(SubmitMenuItem.Print, item.getAdMemeGeneratorButtonPrint());
            submitMenuAdWhenCounts.put(SubmitMenuItem.Close, item.getAdMemeGeneratorButtonClose());
            submitMenuAdWhenCounts.put(SubmitMenuItem.Copy, item.getAdMemeGeneratorButtonCopy());
            submitMenuAdWhenCounts.put(SubmitMenuItem.Save, item.getAdMemeGeneratorButtonSave());
            pastFirstAd = false;

            adResetTimerOnForeground = item.isAdResetTimerOnForeground();

            String values = String.format("useTimeTrigger/SwipeTrigger: %b / %b\nadInitialWait/InitialSwipes: %d / %d\n" +
                    "adFrequency/SwipeFrequency: %d / %d", useTimeTrigger, useSwipeTrigger, adInitialWait, adInitialSwipes,
                    adFrequency, adSwipeFrequency);
            Log.d(TAG, "initFrom: " + values);

            lastPlayedTime = Calendar.getInstance();
            adPausedAt = null;
            swipes = 0;
            // With the time trigger off, the due time is pushed ten years out. incrementSwipeCount
            // skips the time check in that case anyway.
            nextAdDueAt = Calendar.getInstance();

            if (useTimeTrigger) {
                nextAdDueAt.add(Calendar.SECOND, adInitialWait);
            } else {
                nextAdDueAt.add(Calendar.YEAR, 10);
            }
        }
    }

    /**
     * pastFirstAd must be set before resetAdTracking, so the next interval uses adFrequency
     * instead of adInitialWait.
     */
    public void setAdPlayed() {
        pastFirstAd = true;
        if( maximumAdPlaybackCount >= 0  && adPlaybackCount >= maximumAdPlaybackCount ) {
            Log.d(TAG, "setAdPlayed: maximum advertisement playbacks reached");
        }
        adPlaybackCount++;
        resetAdTracking();
    }

    /**
     * Restarts both the swipe and time counters and clears a pending ad. An interval of zero or
     * less parks the due time ten years ahead, which effectively turns off time-based ads.
     */
    public void resetAdTracking() {
        lastPlayedTime = Calendar.getInstance();
        adPausedAt = null;
        swipes = 0;
        timeToShowAd = false;
        int interval = pastFirstAd ? adFrequency : adInitialWait;
        if ( interval <= 0) {
            Log.d(TAG, "setAdPlayed: Disabling ads due to configuration");
            nextAdDueAt = Calendar.getInstance();
            nextAdDueAt.add(Calendar.YEAR, 10);
        } else {
            Log.d(TAG, "setAdPlayed: Start ad timer for " + interval + " seconds");
            nextAdDueAt = Calendar.getInstance();
            nextAdDueAt.add(Calendar.SECOND, interval);
        }
    }

    /**
     * elapsed and next are used only for logging. timeToShowAd stays true once set, until
     * resetAdTracking clears it.
     */
    public void incrementSwipeCount() {
        Calendar now = Calendar.getInstance();
        long elapsed = CalendarUtils.DifferenceInSeconds(lastPlayedTime, now);
        long next = CalendarUtils.DifferenceInSeconds(now, nextAdDueAt);

        swipes++;
        Log.d(TAG, "incrementSwipeCount: " + elapsed + " next:" + next + " swipes:" + swipes);

        if (useSwipeTrigger) {
            // The first ad needs adInitialSwipes swipes. Each later ad needs adSwipeFrequency
            // swipes, counted from the last reset.
            int triggerSwipeCount = pastFirstAd ? adSwipeFrequency : adInitialSwipes;
            if (swipes >= triggerSwipeCount ) timeToShowAd = true;
        }

        // Have we passed the time?
        if (useTimeTrigger) {
            if (Calendar.getInstance().after(nextAdDueAt)) {
                timeToShowAd = true;
            }
        }

        if (timeToShowAd) {
            Log.d(TAG, "incrementSwipeCount: Time to show Ad");
        }
    }

    // Increment how many times this icon has been selected/clicked and return whether an ad is due
    public boolean isTimeToSubmitMenuAdBasedonMenuClicked(SubmitMenuItem menuItem){
        // A threshold of 0 turns the item off without counting. The counter is not reset here, so
        // with a threshold of 3, clicks 1 and 2 return false and every click from the third
        // returns true, until setSubmitMenuAdSeen. This ignores maximumAdPlaybackCount.
        boolean runAd = false;
        Integer storedCount = submitMenuCounts.get(menuItem);
        int count = storedCount == null ? 0 : storedCount;
        Integer storedAdWhenCount = submitMenuAdWhenCounts.get(menuItem);
        int adWhenCount = storedAdWhenCount == null ? 0 : storedAdWhenCount;
        if (adWhenCount != 0)
        {
            count += 1;
            submitMenuCounts.put(menuItem, count);
            if (count >= submitMenuAdWhenCounts.get(menuItem)){
                runAd = true;
            }
        }
        return runAd;
    }

    // Set the count back to 0 ( the user has seen or closed ad )
    public void setSubmitMenuAdSeen (SubmitMenuItem menuItem){
        submitMenuCounts.put(menuItem, 0);
    }

    // How often should an ad be displayed after the user posts the image?
    public boolean isTimeToShowPostSubmissionAd() {
        boolean doAd = false;
        if( maximumAdPlaybackCount < 0 || adPlaybackCount < maximumAdPlaybackCount) {
            if (adPostSubmitFrequency != 0) {
                if (postSubmitAdAccumulator >= 1) {
                    doAd = true;
                    postSubmitAdAccumulator--;
                }
                postSubmitAdAccumulator += adPostSubmitFrequency;
            }
        }
        return doAd;
    }

    public boolean isTimeToShowAd() {
        if( maximumAdPlaybackCount < 0  || adPlaybackCount < maximumAdPlaybackCount ) {
            return timeToShowAd;
        }else
        {
            return false;
        }
    }

    public void pauseAdTimer() {
        adPausedAt = Calendar.getInstance();
        Log.d(TAG, "pauseAdTimer: ");
    }

    /**
     * Only acts after a pause was recorded. Otherwise lastPlayedTime is either restarted or
     * shifted by the paused duration, and nextAdDueAt is restarted or shifted to match.
     */
    public void resumeAdTimer() {
        Log.d(TAG, "resumeAdTimer: ");

        if (adPausedAt != null) {
            Calendar now = Calendar.getInstance();
            long diff = CalendarUtils.DifferenceInSeconds(adPausedAt, now);
            Log.d(TAG, "resumeAdTimer: diff: " + diff + ": " + adPausedAt);

            if (adResetTimerOnForeground) {
                lastPlayedTime = Calendar.getInstance();
                int interval = pastFirstAd ? adFrequency : adInitialWait;
                if (useTimeTrigger && interval > 0) {
                    nextAdDueAt = Calendar.getInstance();
                    nextAdDueAt.add(Calendar.SECOND, interval);
                }
            }else {
                // set start time to time elapsed plus resume time
                if (lastPlayedTime == null) lastPlayedTime = Calendar.getInstance();

                // The long difference is narrowed to int before it is added.
                lastPlayedTime.add(Calendar.SECOND, (int)diff);
                if (nextAdDueAt != null) nextAdDueAt.add(Calendar.SECOND, (int)diff);
            }
            adPausedAt = null;
        }
    }

    /**
     * Restores a pause time given as epoch milliseconds. It pairs with getAdPausedAt, which
     * reports 0 when no pause is recorded.
     */
    public void updateAdPausedAt( long time) {
        adPausedAt = Calendar.getInstance();
        adPausedAt.setTimeInMillis(time);
        Log.d(TAG, "updateAdPausedAt: " + adPausedAt);
    }

    public long getAdPausedAt() {
        return  adPausedAt == null ? 0: adPausedAt.getTimeInMillis();
    }
}
