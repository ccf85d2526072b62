/*
 * Routes the app's analytics calls to one shared DMOAnalyticsProvider held by a single-constant
 * enum. init must run first: it reads a key and a secret from string resources, decodes each one,
 * configures a new provider with them and starts it. Every other instance method calls that
 * provider with no null check. The asset, meme and selfie helpers build context and page strings
 * from model fields and pass them to gameEventWithMessage. The nested classes hold the fixed
 * event, page and ad names and a few builders for composed names.
 */
package com.evtetec.fun.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Obfuscate;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.models.Asset;

/**
 * As an enum constant, INSTANCE is created once per class loader, so every caller shares the same
 * tracker field and the state that init sets on it.
 */
public enum DMOTracker {
    INSTANCE;

    /**
     * Stays null until init runs and is never reset afterwards.
     */
    private DMOAnalyticsProvider tracker;

    public void init(Context context) {
        // Calls to init after the first do nothing, so the first Context passed in decides which
        // resources supply the key and secret.
        if (tracker == null) {
            // The key and the secret go through the same decode call with the same fixed second
            // argument before either is used.
            String DMO_KEY = Obfuscate.Decode(context.getResources().getString(R.string.DMO_KEY), "com.evtetec.microcontent_goo");
            String DMO_SECRET = Obfuscate.Decode(context.getResources().getString(R.string.DMO_SECRET), "com.evtetec.microcontent_goo");
            // The secret and the key are set on the new provider before its own init(context)
            // runs.
            tracker = new DMOAnalyticsProvider();
            tracker.setSecret(DMO_SECRET);
            tracker.setKey(DMO_KEY);
            tracker.init(context);
        }
    }

    /**
     * Precondition for this and every later instance method: init must already have run, or
     * tracker is null and the call throws a NullPointerException.
     */
    public void logAppStartEvent() {
        tracker.logAppStartEvent();
    }

    public void logAppForegroundEvent() {
        tracker.logAppForegroundEvent();
    }

    public void logAppBackgroundEvent() {
        tracker.logAppBackgroundEvent();
    }

    /**
     * The public name says "end", but the call goes to the provider's logApplicationStop.
     */
    public void logAppEndEvent() {
        tracker.logApplicationStop();
    }

    /**
     * Takes a single page path, shaped like the PageTracking constants such as "menu/settings".
     */
    public void page(String titleFile) {
        tracker.logPageEventWithLocation(titleFile);
    }

    /**
     * Both page names go to the provider unchanged and in the same order.
     */
    public void delayedNav(String prevPage, String thisPage) {
        tracker.logDelayedNavigationEvent(prevPage, thisPage);
    }

    public void gameEvent(String actionName, String gameContextName, String windowSize) {
        tracker.logGameEventActionWithContextAndType(actionName, gameContextName, windowSize);
    }

    /**
     * The other helper methods in this enum that log game events all end up here, so it is the one
     * place where their four strings reach the provider.
     */
    public void gameEventWithMessage(String action, String context, String windowSize, String localizedMessage) {
        tracker.logGameEventActionWithMessage(action, context, windowSize, localizedMessage);
    }

    /**
     * The context comes from generateAssetContext(type, title) and the page from
     * generateAssetPage(id, category). For type "video", title "cat", id "12" and category
     * "funny", the call gets "video/cat" and "12/funny". The arguments go on in the order action,
     * context, page, "portrait", filling gameEventWithMessage's third and fourth parameters. The
     * asset must not be null.
     */
    public void assetEvent(String action, Asset asset) {
        final String DEFAULT_WINDOW_SIZE = "portrait";
        final String context = EventTracking.generateAssetContext(asset.getType(), asset.getTitle());
        final String pageName = generateAssetPage(asset.getId(), asset.getCategory());
        final String windowSize = DEFAULT_WINDOW_SIZE;
        gameEventWithMessage(action, context, pageName, windowSize);
    }

    /**
     * Builds the page the same way as assetEvent, but the context is always the fixed text
     * "ugc_contest", whatever the asset's type or title.
     */
    public void memeSubmissionEvent(String action, Asset asset) {
        final String DEFAULT_WINDOW_SIZE = "portrait";
        final String context = "ugc_contest";
        final String pageName = generateAssetPage(asset.getId(), asset.getCategory());
        final String windowSize = DEFAULT_WINDOW_SIZE;
        gameEventWithMessage(action, context, pageName, windowSize);
    }

    /**
     * Both campaign and frame must be non-null. For campaign ID "42" and frame ID "7", the context
     * is "ugc_selfie_42" and the page is "7/unknown". The page always ends in "/unknown" because
     * no category is available here.
     */
    public void selfieSubmissionEvent(String eventName, SelfieCampaignCMSItem campaign, SelfieFrameCMSItem frame) {
        final String DEFAULT_WINDOW_SIZE = "portrait";
        final String context = "ugc_selfie_" + campaign.getCampaignID();
        final String pageName = frame.getFrameID() + "/unknown";
        final String windowSize = DEFAULT_WINDOW_SIZE;
        gameEventWithMessage(eventName, context, pageName, windowSize);
    }

    /**
     * The action is eventName, "|" and then "nav" or "feed" depending on isFromNav, as in
     * "select_frame|nav". A null frame is allowed: context and page are then passed on as null.
     */
    public void selfieEvent(String eventName, SelfieFrameCMSItem frame, boolean isFromNav) {
        // Unlike selfieSubmissionEvent, a null frame does not throw here, because both
        // frame-derived strings are guarded.
        final String DEFAULT_WINDOW_SIZE = "portrait";

        final String feedOrNav = isFromNav ? "nav" : "feed";
        // With frame ID "7", the context becomes "selfie/7" and the page "7/unknown".
        final String context = frame != null ? "selfie" + "/" + frame.getFrameID() : null;
        final String pageName = frame != null ? frame.getFrameID() + "/unknown" : null;
        final String windowSize = DEFAULT_WINDOW_SIZE;
        gameEventWithMessage(eventName + "|" + feedOrNav, context, pageName, windowSize);
    }


    /**
     * Builds exactly the same context and page strings as assetEvent and passes them on in the
     * same order; only the method name differs.
     */
    public void memeCreationEvent(String action, Asset asset) {
        final String DEFAULT_WINDOW_SIZE = "portrait";
        final String context = EventTracking.generateAssetContext(asset.getType(), asset.getTitle());
        final String pageName = generateAssetPage(asset.getId(), asset.getCategory());
        final String windowSize = DEFAULT_WINDOW_SIZE;
        gameEventWithMessage(action, context, pageName, windowSize);
    }

    /**
     * This three-argument overload passes null in the provider's second position, and
     * localizedMessage goes last, after context.
     */
    public void adEvent(String adType, String localizedMessage, String context) {
        tracker.logAdAction(adType, null, context, localizedMessage);
    }

    /**
     * This four-argument overload passes its parameters to logAdAction in a different order from
     * their declared one: adType, message, adURL, then type. Java picks an overload by the number
     * of arguments, so callers choose this one only by passing four strings.
     */
    public void adEvent(String adType, String type, String adURL, String message) {
        tracker.logAdAction(adType, message, adURL, type);
    }

    /**
     * Holds the string names used for page paths and navigation events. Paths use "/" between
     * levels, as in "menu/settings/theme".
     */
    public static final class PageTracking {
        public static final String EVENT_RATING_PROMPT_IMPRESSION
                = "rating_prompt_impression";
        public static final String EVENT_RATING_PROMPT_YES
                = "rating_ response/yes";
        public static final String EVENT_RATING_PROMPT_NO
                = "rating_ response/no";
        public static final String EVENT_RATING_PROMPT_LATER
                = "rating_ response/later";
        public static final String LOADING_PAGE = "loading_page";
        public static final String AGE_GATE = "age_gate";
        public static final String TUTORIAL = "tutorial";
        public static final String SPLASH = "splash";
        public static final String SETTINGS = "menu/settings";
        public static final String THEME = "menu/settings/theme";
        public static final String CATEGORIES = "menu/categories";
        public static final String ABOUT = "menu/about";
        public static final String ASSET_PAGE = "<asset_id>/<category>";
        public static final String NO_INTERNET = "error/no_internet";
        public static final String SERVER_FAIL = "error/server_fail";
        public static final String MENU_EMPTY = "menu/empty";
        public static final String FAVORITES_EMPTY = "favorites/empty";
        public static final String AD_VIEW="ad_view";
        public static final String EVENT_CONTINUE = "continue";
        public static final String EVENT_BACK = "back";
        public static final String EVENT_LOADED = "loaded";
        public static final String EVENT_LOADING = "loading";
        public static final String EVENT_AD_COMPLETE = "ad_complete";
        public static final String EVENT_THEME_CHANGE = "theme_change";
        public static final String EVENT_THEME_SELECT = "theme_select";
        public static final String EVENT_TO_TUTORIAL = "to_tutorial";
        public static final String EVENT_FROM_TUTORIAL = "from_tutorial";
        public static final String EVENT_FTUE_A = "1_continue";
        public static final String EVENT_BUTTON_GO = "button_go";
        public static final String EVENT_SWIPE = "swipe";
        public static final String EVENT_SWIPED = "swiped";
        public static final String EVENT_SELECTED = "select";
        public static final String EVENT_SELECT_SETTINGS = "select_settings";
        public static final String EVENT_SELECT_ABOUT = "select_about";
        public static final String EVENT_SELECT_LOGO = "select_logo";
        public static final String EVENT_SELECT_FRAME = "select_frame";
        public static final String EVENT_MY_CREATIONS = "my_creations";
        public static final String EVENT_MY_CREATIONS_EDIT = "my_creations_edit";
        public static final String EVENT_SELFIE_TAKEN = "selfie_taken";
        public static final String EVENT_MEME_CREATOR = "meme_creator";
        public static final String EVENT_MEME_CREATOR_GALLERY = "meme_creator_gallery";
        public static final String EVENT_SELFIE_CREATOR = "my_selfies";
        public static final String EVENT_SELFIE_CREATED = "selfie_created";
        public static final String EVENT_MY_CREATION = "my_creations";
        public static final String EVENT_SUBMIT_TO_CONTEST = "submit_to_contest";
        public static final String EVENT_UGC_CONTEST = "ugc_contest";
        public static final String EVENT_SELECT_CLOSE = "close";

        public static final String EVENT_ERROR_CONNECTION = "error_connection";
        public static final String EVENT_ERROR_CONTENT = "error_content";
        public static final String EVENT_ERROR_SERVER = "error_server";

        public static final String SELFIE_FRAME_SELECT = "selfie_frame_select";
        public static final String SELFIE_STICKER_SELECT = "selfie_sticker_select";
        public static final String SELFIE_CAMERA_SELECT = "selfie_camera_select";
        public static final String SWIPE_LEFT = "swipe_left";
        public static final String UGC_SELFIE = "ugc_selfie_";

        /**
         * For name "funny" and currentItem 3, this returns "category/funny/3". A null name is
         * formatted as the text "null".
         */
        public static String generateEvent(String name, int currentItem) {
            return String.format("category/%s/%d", name, currentItem);
        }

        /**
         * Joins the two parts with an underscore, so "cats" and "search" give "cats_search". A
         * null part appears as "null".
         */
        public static String generateSearchWithTermAndTag(String trim, String location) {
            return trim + "_" + location;
        }
    }

    /**
     * Holds the string names for in-app actions and content types, plus two helpers that build
     * composed names from them.
     */
    public static final class EventTracking {
        public static final String SEARCH_ATTEMPT = "search/attempt";
        public static final String SEARCH_NO_RESULTS = "search/no_results";
        public static final String SEARCH_CLICK = "search/click";
        public static final String SEARCH_CANCEL = "search/cancel";
        public static final String SEARCH_CLEAR = "search/clear";
        public static final String SEARCH_NO_RESULTS_CLICK = "search/no_results/click";
        public static final String SEARCH_POPULAR_CLICK = "search/popular/click";
        public static final String MEME_FINISH = "meme_finish";
        public static final String MEME_CREATOR_CREATE = "meme_creator_create";
        public static final String MEME_CREATOR_EDIT = "meme_creator_edit";
        public static final String MEME_VIEW = "meme_view";
        public static final String SHARE_MORE = "share/more";
        public static final String SHARE_COPY = "share/copy";
        public static final String SHARE_PRINT = "share/print";
        public static final String SHARE_SUBMIT_TO_CONTEST = "share/submit_to_contest";
        public static final String SWIPEUP = "swipe_up";
        public static final String MEME_BACK = "meme_back";
        public static final String MEME_EXITPROMPT_NO = "meme_exitprompt_no";
        public static final String MEME_EXITPROMPT_YES = "meme_exitprompt_yes";
        public static final String MEME_SAVED = "meme_saved";
        public static final String MEME_DISCARD_CONFIRM = "meme_discard_confirm";
        public static final String MEME_DISCARD_CANCEL = "meme_discard_cancel";
        public static final String MEME_DISCARD_SELECT = "meme_discard_select";
        public static final String SWIPEUP_RESTART = "swipe_up/restart";
        public static final String SETTING_ON = "on";
        public static final String SETTING_OFF = "off";
        public static final String OPTION_CC = "option_closedcaptioning";
        public static final String OPTION_PUSH = "option_push";
        public static final String OPTION_THEME = "option_theme";
        public static final String OPTION_SOUND = "option_sound";
        public static final String OPTION_WIFI = "option_wifi";
        public static final String AGE_GATE = "age_gate";
        public static final String SELECT_PRIVACY = "select_privacy";
        public static final String SELECT_TERMS = "select_terms";
        public static final String SELECT_PUBLISHER = "select_publisher";
        public static final String SELECT_SUPPORT = "select_support";

        /**
         * These are the values that assetTypeToContentType can return.
         */
        public static final String ITEM_TYPE_VIDEO_SHORTFORM = "video_shortform";
        public static final String ITEM_TYPE_VIDEO_MEMEVID = "video_memevid";
        public static final String ITEM_TYPE_IMAGE = "image";
        public static final String ITEM_TYPE_VIDEO_MICRO = "video_micro";
        public static final String ITEM_TYPE_LISTING = "swipe_list";
        public static final String ITEM_TYPE_VIDEO_GIF = "video_gif";
        public static final String ITEM_TYPE_UNKNOWN = "unknown";
        public static final String FIRST_TIME_USER_EXPERIENCE_GAME_ACTION = "FTUE";
        public static final String VIDEO_START = "video_start";
        public static final String VIDEO_PAUSE = "video_pause";
        public static final String VIDEO_COMPLETE = "video_complete";
        public static final String VIDEO_SOUND_ON = "video_sound_on";
        public static final String VIDEO_SOUND_OFF = "video_sound_off";
        public static final String VIDEO_SCRUB = "video_scrub";
        public static final String MEMEVID_START = "memevid_start";
        public static final String MEMEVID_COMPLETE = "memevid_complete";
        public static final String GIF_START = "gif_start";
        public static final String GIF_COMPLETE = "gif_complete";
        public static final String MENU_SETTINGS = "menu/settings";
        public static final String MENU_ABOUT = "menu/about";
        public static final String MENU_CATEGORIES = "menu/categories";
        public static final String SHARE_OPEN = "share_open";
        public static final String UGC_SHARE_OPEN = "ugc_share_open";
        public static final String OPEN_URL_EXTERNAL_OK = "open_url_external_ok";
        public static final String OPEN_URL_EXTERNAL_CANCEL = "open_url_external_cancel";
        public static final String AD_VIEW = "ad_view";
        public static final String USER_AD_ACTION_PREFIX = "user_ad_action_";
        public static final String NO_PASS = "no_pass";
        public static final String PASS = "pass";
        public static final String PHOTO_VIEW = "photo_view";
        public static final String SHARE_CLOSE = "share_close";
        public static final String SHARE_SAVE = "share/save";
        public static final String SWIPEUP_END_CARD = "end_card_reached";
        public static final String SWIPEUP_END_LEFT = "end_card_left";
        public static final String SWIPEUP_END_RIGHT = "end_card_right";
        public static final String CONTEST_SUBMIT_INFO_1 = "1_contest_enter_info";
        public static final String CONTEST_LOGIN_PROMPT_1 = "1_contest_login_prompt";
        public static final String CONTEST_SUBMIT_2 = "2_contest_submit";
        public static final String CONTEST_UPLOADING_IMAGE_3 = "3_contest_uploading_image";
        public static final String CONTEST_SUBMIT_SUCCESS_4 = "4_contest_submit_success";
        public static final String CONTEST_SUBMIT_FAILURE_4 = "4_contest_submit_failure";
        public static final String CONTEST_SUBMIT_DONE_5 = "5_contest_submit_done";
        public static final String TAP_HEART = "tap_heart";
        public static final String LOOP_COMPLETE = "loop_complete";

        public static final String LOOP_START = "loop_start";

        /**
         * The selfie constants follow the "action|source" shape that selfieEvent builds. The ones
         * ending in a bare "|" are only a prefix and form a full name once text is appended after
         * the bar.
         */
        public static final String SELFIE_TAP_FEED = "selfie_tap|feed";
        public static final String SELFIE_VIEW_FEED = "selfie_view|feed";
        public static final String SELFIE_MENU_BUTTON_NAV = "selfie_menu_button|nav";
        public static final String SELFIE_START = "selfie_start|";
        public static final String SELFIE_CAMERA_FACING = "selfie_camera_facing|";
        public static final String SELFIE_ADD_STICKERS = "selfie_add_stickers|";
        public static final String SELFIE_BORDER_SELECT = "selfie_border_select|";
        public static final String SELFIE_STICKER = "selfie_sticker_";
        public static final String SELFIE_FINISH = "selfie_finish|";
        public static final String SELFIE_TAKEN = "selfie_taken|";

        /**
         * For type "video" and name "cat", this returns "video/cat". A null name gives
         * "video/unknown". A null type is formatted as "null" by String.format.
         */
        public static String generateAssetContext(String assetType, String safeSeoName) {
            if (safeSeoName == null) {
                return String.format("%s/unknown", assetType);
            }
            return String.format("%s/%s", assetType, safeSeoName);
        }

        /**
         * Returns ITEM_TYPE_UNKNOWN unless a case below matches, so any null or unrecognised input
         * falls back to "unknown".
         */
        public static String assetTypeToContentType(String assetType, String assetSubType) {
            String contentType = ITEM_TYPE_UNKNOWN;
            if (assetType != null) {
                // Calling equals on assetType, not on Asset.VIDEO, is safe here because the null
                // check above has already run.
                if (assetType.equals(Asset.VIDEO)) {
                    if (assetSubType != null) {
                        // A switch on a String matches with equals and is case-sensitive, so "GIF"
                        // or an unlisted subtype leaves the result as unknown. The subtype is only
                        // looked at for video assets.
                        switch (assetSubType) {
                            case "gif":
                                contentType = ITEM_TYPE_VIDEO_GIF;
                                break;
                            case "micro":
                                contentType = ITEM_TYPE_VIDEO_MICRO;
                                break;
                            case "shortform":
                                contentType = ITEM_TYPE_VIDEO_SHORTFORM;
                                break;
                            case "memevid":
                                contentType = ITEM_TYPE_VIDEO_MEMEVID;
                                break;
                            case "list":
                                contentType = ITEM_TYPE_LISTING;
                                break;
                        }
                    }
                } else if (assetType.equals(Asset.JPEG)) {
                    contentType = ITEM_TYPE_IMAGE;
                }
            }
            return contentType;
        }
    }

    /**
     * Holds the string names for ad lifecycle and ad interaction events.
     */
    public static final class AdsTracking {
        public final static String AD_TAP = "ad_tap";
        public final static String AD_BREADENDED = "ad_break_end";
        public final static String AD_BREAkSTARTED = "ad_break_start";
        public final static String AD_CLICK = "ad_click";
        public final static String AD_COMPLETESINGLE = "ad_complete_single";
        public final static String AD_SWIPE_ENTER = "ad_swipe_enter";
        public final static String AD_FAIL = "ad_fail";
        public final static String AD_1_4 = "ad_1_of_4";
        public final static String AD_2_4 = "ad_2_of_4";
        public final static String AD_3_4 = "ad_3_of_4";
        public final static String AD_CUEPOINTSCHANGED = "ad_cues_change";
        public final static String AD_TYPE_OFFER_ACCEPTED = "offer_accepted";
        public final static String AD_TIMEOUT = "ad_timeout";
        public final static String AD_TYPE_OFFER_EXTENDED = "offer_extended";
        public final static String AD_TYPE_TRIGGER_ACHIEVED = "trigger_achieved";
        public final static String AD_REQUEST = "ad_request";
        public final static String AD_SHOW = "ad_show";
        public final static String AD_LOAD = "ad_load";
        public final static String AD_START = "ad_start";
        public final static String AD_COMPLETE = "ad_complete";
        public final static String AD_SKIPPED = "ad_skipped";
        public final static String AD_PAUSE = "ad_pause";
        public final static String AD_RESUME = "ad_resume";
    }



    /**
     * TextUtils.isEmpty treats both null and "" as empty, so the asset ID comes back alone in
     * either case. For ID "12" and name "funny", the result is "12/funny". For ID "12" and an
     * empty name, it is just "12".
     */
    public static String generateAssetPage(String assetID, String safeSeoName) {
        if (!TextUtils.isEmpty(safeSeoName)) {
            return String.format("%s/%s", assetID, safeSeoName);
        }
        return assetID;
    }
}
