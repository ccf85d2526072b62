/*
 * Builds analytics events as JSON objects and sends them through a lazily created DMOAnalytics
 * instance. Each log method trims its string values with chop to per-field limits, attaches the
 * guest id, and sends only when proceedWithNetworkCall allows it. The fields mLastPageLocation,
 * the two delayed-navigation fields and appBackgrounded carry state between calls: page views
 * record the current page, a delayed navigation waits for the next page view, and background or
 * foreground events gate game-action logging. init should run first so the context handed to the
 * analytics constructor is set.
 */
package com.evtetec.fun.analytics;

import android.content.Context;
import android.util.Log;

import com.evtetec.fun.Utils.Obfuscate;
import com.disneymobile.analytics.DMOAnalytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DMOAnalyticsProvider {

    public static final String keyEventPageView = "page_view";
    public static final String keyEventGameAction = "game_action";

    public static final String keyEventAdAction = "ad_action";
    public static final String keyEventNavigation = "navigation_action";

    public static final String keyEventForegroundAction = "app_to_foreground";
    public static final String keyEventBackgroundAction = "app_to_background";


    public static final String KEY_EVENT_TIMING_STEP = "step_timing";
    public static final String KEY_TIMING_LOCATION = "location";
    public static final String KEY_TIMING_ELAPSED = "elapsed_time";


    public static final String KEY_CUSTOM_EVENT_PAGE = "current_page_location";

    public static final String KEY_GAME_ACTION = "action";
	public static final String KEY_GAME_CONTEXT = "context";
    public static final String KEY_GAME_TYPE = "type";
    public static final String KEY_GAME_MESSAGE = "message";
    public static final String KEY_GAME_PLAYER_ID = "player_id";

    public static final String KEY_PAGE_URL = "page_url";
    /**
     * KEY_AD_TYPE and KEY_GAME_TYPE share the same JSON key, "type", in their different events.
     */
    private static final String KEY_AD_TYPE = "type";
    private static final String KEY_AD_MESSAGE = "message";
    private static final String KEY_AD_URL = "url";
    private static final String KEY_AD_PAGE_URL = "page_url";

    public static final int MAX_CHARS_PAGE_URL = 128;
    public static final int MAX_CHARS_AD_UNIT = 32;
    public static final int MAX_CHARS_GAME_ACTION = 32;
    public static final int MAX_CHARS_GAME_CONTEXT = 32;
    public static final int MAX_CHARS_GAME_TYPE = 32;
    public static final int MAX_CHARS_GAME_PLAYER = 32;
    public static final int MAX_CHARS_TIMING_LOCATION = 32;
    public static final int MAX_CHARS_TYPE = 50;
    public static final int MAX_CHARS_MESSAGE = 128;


    public static final String KEY_AD_REQUEST = "ad";
    public static final String KEY_AD_CLICK = "aclk";
    public static final String KEY_AD_IMPRESSION = "imp";
    public static final String KEY_AD_UNIT = "id";


    private static final String KEY_AD_PLACEMENT = "placement";


    public static final String KEY_PAGE_LOCATION = "from_location";
    public static final String KEY_PAGE_TO_LOCATION = "to_location";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_BUTTON_PRESSED = "button_pressed";


    public static final int MAX_CHARS_PAGE_LOCATION = 64;
    public static final int MAX_CHARS_NAVIGATION_LOCATION = 64;
    public static final int MAX_CHARS_NAVIGATION_BUTTON = 256;

    private static final String TAG = DMOAnalyticsProvider.class.getSimpleName();

    /**
     * Stays null until init assigns it, and it is passed as-is to the DMOAnalytics constructor.
     */
    private Context mContext;

    private String mConfig;

    private String mToBackgroundLocation = null;
    /**
     * The page most recently passed to logPageEventWithLocation; it serves as the default "from"
     * for navigation events and as the fallback game context.
     */
    private String mLastPageLocation = null;


    /**
     * A pending navigation recorded by logDelayedNavigationEvent; it is consumed and cleared by
     * the next logPageEventWithLocation.
     */
    private String mDelayedNavigationEventSource = null;
    private String mDelayedNavigationFromLocation = null;

    /**
     * Key and secret handed to the DMOAnalytics constructor in initializeNewDMOA; changing them
     * with setKey or setSecret only affects instances built afterwards.
     */
    private String mKey = Obfuscate.Decode("VyspGV0oRVxIQBtYXk5GVicuQ01WXkdyV1osVitZaFIsSl5Q","com.evtetec.microcontent_goo");
    private String mSecret = Obfuscate.Decode("ISobIXMkBC1LRuxcF24UMvewKsFTY5RwSRnsLKdaV19sFceR","com.evtetec.microcontent_goo");
    private String mGuestId = "";

    /**
     * Set by logAppBackgroundEvent; cleared by foreground, page-view and ad-action logging. While
     * true, game-action events are dropped.
     */
    private boolean appBackgrounded = false;


    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        mSecret = secret;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Truncates to at most maxChars characters, so "abcdef" with 4 gives "abcd". Null passes
     * through as null, which JSONObject.put treats as removing the key.
     */
    private String chop(String in, int maxChars) {
        if (in == null) return null;
        if (in.length() > maxChars) {
            in = in.substring(0, maxChars);
        }
        return in;
    }

    private boolean shouldInsulateFromNetwork = false;
    private boolean enableAutoEventService = true;

    /**
     * When shouldInsulateFromNetwork is false, every event may be sent; otherwise the library's
     * own network flag decides.
     */
    private boolean proceedWithNetworkCall() {
        return shouldInsulateFromNetwork ? getAnalyticsInstance().getCanUseNetwork() : true;
    }

    private DMOAnalytics analyticsInstance= null;

    /**
     * If no instance exists it builds one; otherwise it swaps the field for
     * DMOAnalytics.sharedAnalyticsManager(). Any exception on that path falls back to building a
     * new instance. Debug logging is switched on again on every call.
     */
    public DMOAnalytics getAnalyticsInstance() {
        try {
            if (null == analyticsInstance) {
                initializeNewDMOA();
            }else {
                analyticsInstance = DMOAnalytics.sharedAnalyticsManager();
            }
        }
        catch (Exception e) {
            initializeNewDMOA();
        }
        analyticsInstance.setDebugLogging(true);
        
        return analyticsInstance;
    }
    
    /**
     * Starts the library's automatic event service when enableAutoEventService is set, which also
     * decides whether logApplicationStop stops the instance.
     */
    private void initializeNewDMOA(){

        analyticsInstance=new DMOAnalytics(mContext, getKey(), getSecret());
        if(enableAutoEventService) {
            analyticsInstance.startAutoEventService();
        }
    }

    /**
     * Stores the context first, because getAnalyticsInstance builds the instance with it.
     */
    public void init(Context context) {
        mContext = context;
        getAnalyticsInstance();

    }

    /**
     * Sends a page view, and first any pending delayed navigation. After
     * logDelayedNavigationEvent("b1") on page "home", a call with "share" sends a navigation event
     * from "home" to "share" with button "b1". The page view's from_location is then "home", not
     * the last page. When sending is not allowed, the page is still recorded and any pending
     * navigation is discarded.
     */
    public void logPageEventWithLocation(String locationPage) {
        if (proceedWithNetworkCall()) {
            JSONObject jsonObjectPage = new JSONObject();
	
            try {
                jsonObjectPage.put(KEY_LOCATION, chop(locationPage, MAX_CHARS_PAGE_LOCATION));
                jsonObjectPage.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));
                // Without a previous page the from_location is an empty string rather than an
                // absent key.
                jsonObjectPage.put(KEY_PAGE_LOCATION, mLastPageLocation != null ? chop(mLastPageLocation, MAX_CHARS_PAGE_LOCATION) : "");
                if (null != mDelayedNavigationEventSource) {
                    jsonObjectPage.put(KEY_PAGE_LOCATION, chop(mDelayedNavigationFromLocation, MAX_CHARS_PAGE_LOCATION));

                    // Log new navigation event given the delayed nav
                    JSONObject jsonObjectNav = new JSONObject();
                    jsonObjectNav.put(KEY_BUTTON_PRESSED, chop(mDelayedNavigationEventSource, MAX_CHARS_NAVIGATION_BUTTON));
                    jsonObjectNav.put(KEY_PAGE_LOCATION, chop(mDelayedNavigationFromLocation, MAX_CHARS_PAGE_LOCATION));
                    jsonObjectNav.put(KEY_PAGE_TO_LOCATION, chop(locationPage, MAX_CHARS_PAGE_LOCATION));
                    jsonObjectNav.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));

                    Log.i(TAG, "logNav: " + jsonObjectNav);
                    getAnalyticsInstance().logAnalyticsEventWithContext(keyEventNavigation, jsonObjectNav);
                }

                appBackgrounded = false;
                Log.d(TAG, "logPage: " + jsonObjectPage);
                getAnalyticsInstance().logEventWithContext(keyEventPageView, jsonObjectPage);

                mDelayedNavigationEventSource = null;
                mDelayedNavigationFromLocation = null;
            } catch (JSONException e) {
            }

            // The current page becomes the "from" of later events even if JSON building failed.
            mLastPageLocation = locationPage;
        } else {
            mLastPageLocation = locationPage;
            mDelayedNavigationEventSource = null;
            mDelayedNavigationFromLocation = null;
        }
    }

    public void logGameEventActionWithContextAndType(String interactionAction, String gameContext, String gameType) {
        logGameEventActionWithMessage(interactionAction, gameContext, gameType,  null);
    }

    /**
     * Does nothing while the app is backgrounded. A null context falls back to the last page
     * location. The message key is added only when a message is given.
     */
    public void logGameEventActionWithMessage(String interactionAction, String gameContext, String gameType, String message) {
        Log.d(TAG, "logGameEventActionWithMessage");
        if (!appBackgrounded) {
            JSONObject jsonObject = new JSONObject();

            if (null == gameContext) {
                gameContext = mLastPageLocation;
            }
            try {
                jsonObject.put(KEY_GAME_ACTION, chop(interactionAction, MAX_CHARS_GAME_ACTION));
                jsonObject.put(KEY_GAME_CONTEXT, chop(gameContext, MAX_CHARS_GAME_CONTEXT));
                jsonObject.put(KEY_GAME_TYPE, chop(gameType, MAX_CHARS_GAME_TYPE));
                jsonObject.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));
                if (null != message) {
                    jsonObject.put(KEY_GAME_MESSAGE, chop(message, MAX_CHARS_MESSAGE));
                }

                if (proceedWithNetworkCall()) {
                    Log.d(TAG, "logGameEvent: " + jsonObject);
                    getAnalyticsInstance().logEventWithContext(keyEventGameAction, jsonObject);
                } else {
                    Log.d(TAG, "logGameEvent: !proceedWithNetworkCall " + jsonObject);
                }

            } catch (JSONException jsone) {
                // should never happen.
                jsone.printStackTrace();
            }
        }
    }

    /**
     * Ad actions are built even while backgrounded and clear the background flag afterwards. The
     * page URL is always the literal "ad_view", and the placement is trimmed with the game-context
     * limit of 32.
     */
    public void logAdAction(String placementName, String message, String adURL, String adType) {
        Log.i(TAG, "logAdAction");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_AD_PLACEMENT, chop(placementName, MAX_CHARS_GAME_CONTEXT));
            jsonObject.put(KEY_AD_PAGE_URL, chop("ad_view", MAX_CHARS_PAGE_URL));
            jsonObject.put(KEY_AD_URL, chop(adURL, MAX_CHARS_PAGE_URL));
            if (null != adType) {
                jsonObject.put(KEY_AD_TYPE, chop(adType, MAX_CHARS_TYPE));
            }
            if (null != message) {
                jsonObject.put(KEY_AD_MESSAGE, chop(message, MAX_CHARS_MESSAGE));
            }

            if (proceedWithNetworkCall()) {
                getAnalyticsInstance().logEventWithContext(keyEventAdAction, jsonObject);
                Log.i(TAG, "logAdAction: " + jsonObject);
            } else {
                Log.i(TAG, "logAdAction: !proceedWithNetworkCall " + jsonObject);
            }
            appBackgrounded = false;

        } catch (JSONException jsone) {
            // should never happen.
            jsone.printStackTrace();
        }
    }


    // Delayed Navigation
    //  ------------------

    public void logDelayedNavigationEvent(String buttonId) {
        // Captures the current page now, so the source page survives the page change that follows.
        mDelayedNavigationEventSource = buttonId;
        mDelayedNavigationFromLocation = mLastPageLocation;
    }

    /**
     * Lets the caller name the source page explicitly instead of using the last logged page.
     */
    public void logDelayedNavigationEvent(String buttonId, String fromPageLocation) {
        mDelayedNavigationEventSource = buttonId;
        mDelayedNavigationFromLocation = fromPageLocation;
    }

    /**
     * Sends at once, using the last logged page as the source. The destination is trimmed to 128
     * characters (the page-URL limit), while the source is trimmed to 64.
     */
    public void logNavigationEventToLocation(String buttonId, String locationTo) {
        if (proceedWithNetworkCall()) {
            try {
                JSONObject jsonObjectNav = new JSONObject();
                jsonObjectNav.put(KEY_PAGE_LOCATION, chop(mLastPageLocation, MAX_CHARS_NAVIGATION_LOCATION));
                jsonObjectNav.put(KEY_PAGE_TO_LOCATION, chop(locationTo, MAX_CHARS_PAGE_URL));
                jsonObjectNav.put(KEY_BUTTON_PRESSED, chop(buttonId, MAX_CHARS_NAVIGATION_BUTTON));
                jsonObjectNav.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));

                getAnalyticsInstance().logEventWithContext(keyEventNavigation, jsonObjectNav);

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Same as the two-argument form, but with a caller-supplied source page. It does not update
     * mLastPageLocation.
     */
    public void logNavigationEventToLocation(String buttonId, String locationFrom, String locationTo) {
        if (proceedWithNetworkCall()) {
            try {
                JSONObject jsonObjectNav = new JSONObject();
                jsonObjectNav.put(KEY_PAGE_LOCATION, chop(locationFrom, MAX_CHARS_NAVIGATION_LOCATION));
                jsonObjectNav.put(KEY_PAGE_TO_LOCATION, chop(locationTo, MAX_CHARS_PAGE_URL));
                jsonObjectNav.put(KEY_BUTTON_PRESSED, chop(buttonId, MAX_CHARS_NAVIGATION_BUTTON));
                jsonObjectNav.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));

                getAnalyticsInstance().logEventWithContext(keyEventNavigation, jsonObjectNav);

            } catch (JSONException e) {

            }
        }
    }

    /**
     * The key argument is not used, so the event name is always step_timing. The page is written
     * under both the context and location keys, each trimmed to 32 characters, and the elapsed
     * time is stored as a number.
     */
    public void logTimingEventWithElapsedTimeAndPage(String key, float time, String locationPage) {

        if (proceedWithNetworkCall()) {
            try {
                JSONObject jsonObjectTiming = new JSONObject();
                jsonObjectTiming.put(KEY_GAME_CONTEXT, chop(locationPage, MAX_CHARS_GAME_CONTEXT));
                jsonObjectTiming.put(KEY_LOCATION, chop(locationPage, MAX_CHARS_TIMING_LOCATION));
                jsonObjectTiming.put(KEY_TIMING_ELAPSED, time);
                jsonObjectTiming.put(KEY_GAME_PLAYER_ID, chop(mGuestId, MAX_CHARS_GAME_PLAYER));

                getAnalyticsInstance().logEventWithContext(KEY_EVENT_TIMING_STEP, jsonObjectTiming);

            } catch (JSONException e) {

            }
        }

    }

    // Custom events
    //  ------------------

    public void logCustomEventWithContext(String eventName, Map context) {

    }



    public void logAppStartEvent() {
        Log.d(TAG, "logAppStartEvent");
        getAnalyticsInstance().logAnalyticsEventAppStart();
    }

    /**
     * Clears the background flag before logging, so game actions are accepted again right away.
     */
    public void logAppForegroundEvent() {
        Log.d(TAG, "logAppForegroundEvent");
        appBackgrounded = false;
        getAnalyticsInstance().logAnalyticsEventAppForeground();
    }

    /**
     * The flag is set only after the background event is handed to the library.
     */
    public void logAppBackgroundEvent() {
        Log.d(TAG, "logAppBackgroundEvent");
        getAnalyticsInstance().logAnalyticsEventAppBackground();
        appBackgrounded = true;
    }

    /**
     * With the auto event service enabled (its initial setting), this call does nothing beyond
     * writing to the log.
     */
    public void logApplicationStop(){
        Log.d(TAG, "logApplicationStop");

        if(!enableAutoEventService) {
            getAnalyticsInstance().stop();
        }
    }


}
