/*
 * Constant strings for event logging: the event-name values and the parameter keys under which
 * event data is attached. Most event values follow a dotted pattern of phase then subject. They
 * form launch and completed pairs for UI flows, request and succeed-response pairs for service
 * calls, and succeed callback names. Parameter keys are lowercase, most with underscores, except
 * the camel-case conversation timestamp key.
 */
package com.evtetec.id.android.log;

/**
 * Contains Params that get sent to Mods for logging.
 */
public interface DIDEventParams {
    // all event names start with "event"
    String EVENT_VALUE_EVENT_TYPE = "DisneyIDUI";
    /**
     * Fixed vendor value; like the event type above it is not an event name, so it does not start
     * with event.
     */
    String EVENT_VALUE_PLATFORM_VENDOR = "Android";
    /**
     * Logout has an exec event and a completed counterpart, the only exec pair here.
     */
    String EVENT_VALUE_EXEC_LOGOUT = "event.exec.logout";
    String EVENT_VALUE_COMPLETED_EXEC_LOGOUT = "event.completed.exec.logout";
    String EVENT_VALUE_LAUNCH_LOGIN = "event:launch:login";
    /**
     * Each launch value from here down has a completed twin formed by inserting completed after
     * event, e.g. event.launch.profile becomes event.completed.launch.profile.
     */
    String EVENT_VALUE_LAUNCH_PROFILE = "event.launch.profile";
    String EVENT_VALUE_COMPLETED_LAUNCH_PROFILE = "event.completed.launch.profile";
    /**
     * The constant name puts CREATE before PROFILE, while the value places create last.
     */
    String EVENT_VALUE_LAUNCH_CREATE_PROFILE = "event.launch.profile.create";
    String EVENT_VALUE_COMPLETED_LAUNCH_CREATE_PROFILE = "event.completed.launch.profile.create";
    String EVENT_VALUE_LAUNCH_GOOGLE_LOGIN = "event.launch.google.login";
    String EVENT_VALUE_COMPLETED_LAUNCH_GOOGLE_LOGIN = "event.completed.launch.google.login";
    String EVENT_VALUE_LAUNCH_FACEBOOK_LOGIN = "event.launch.facebook.login";
    String EVENT_VALUE_COMPLETED_LAUNCH_FACEBOOK_LOGIN = "event.completed.launch.facebook.login";
    String EVENT_VALUE_LAUNCH_REAUTH = "event.launch.reauth";
    String EVENT_VALUE_COMPLETED_LAUNCH_REAUTH = "event.completed.launch.reauth";
    String EVENT_VALUE_LAUNCH_SOCIAL_REGISTRATION = "event.launch.social.registration";
    String EVENT_VALUE_COMPLETED_LAUNCH_SOCIAL_REGISTRATION = "event.completed.launch.social.registration";
    /**
     * Segments may keep camel case, as displayName, resetPassword and recoverUsername do.
     */
    String EVENT_VALUE_LAUNCH_DISPLAYNAME = "event.launch.displayName";
    String EVENT_VALUE_COMPLETED_LAUNCH_DISPLAYNAME = "event.completed.launch.displayName";
    String EVENT_VALUE_LAUNCH_RESETPASSWORD = "event.launch.resetPassword";
    String EVENT_VALUE_COMPLETED_LAUNCH_RESETPASSWORD = "event.completed.launch.resetPassword";
    String EVENT_VALUE_LAUNCH_RECOVERUSERNAME = "event.launch.recoverUsername";
    String EVENT_VALUE_COMPLETED_LAUNCH_RECOVERUSERNAME = "event.completed.launch.recoverUsername";
    /**
     * Failure events use event.failure.response.service followed by the same subject as the
     * matching request, here login.bluecookie.
     */
    String EVENT_VALUE_SERVICE_FAILURE_RESPONSE_LOGIN_BLUECOOKIE = "event.failure.response.service.login.bluecookie";
    String EVENT_VALUE_SERVICE_FAILURE_RESPONSE_GUEST_REFRESH = "event.failure.response.service.guest.refresh";
    /**
     * Service events come in pairs, event.request.service.X and event.succeed.response.service.X,
     * with the same X.
     */
    String EVENT_VALUE_SERVICE_REQUEST_LOGIN_BLUECOOKIE = "event.request.service.login.bluecookie";
    String EVENT_VALUE_SERVICE_RESPONSE_LOGIN_BLUECOOKIE = "event.succeed.response.service.login.bluecookie";
    String EVENT_VALUE_SERVICE_REQUEST_LOGIN_SOCIAL = "event.request.service.social.login";
    String EVENT_VALUE_SERVICE_RESPONSE_LOGIN_SOCIAL = "event.succeed.response.service.social.login";
    /**
     * Callback events append the camel-case callback name, such as onLowTrust, to
     * event.succeed.callback.
     */
    String EVENT_VALUE_SUCCEED_CALLBACK_ONLOWTRUST = "event.succeed.callback.onLowTrust";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONLOGOUT = "event.succeed.callback.onLogout";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONREFRESH = "event.succeed.callback.onRefresh";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONCREATE = "event.succeed.callback.onCreate";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONOPTIN = "event.succeed.callback.onOptIn";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONUPDATE = "event.succeed.callback.onUpdate";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONLOGIN = "event.succeed.callback.onLogin";
    /**
     * Force token refresh and guest data refresh each have separate success and failure callback
     * events, both under the succeed prefix.
     */
    String EVENT_VALUE_SUCCEED_CALLBACK_ONFORCE_TOKEN_REFRESH_FAILURE = "event.succeed.callback.onForceTokenRefreshFailure";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONFORCE_TOKEN_REFRESH_SUCCESS = "event.succeed.callback.onForceTokenRefreshSuccess";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONREFRESH_GUEST_DATA_FAILURE = "event.succeed.callback.onRefreshGuestDataFailure";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONREFRESH_GUEST_DATA_SUCCESS = "event.succeed.callback.onRefreshGuestDataSuccess";
    String EVENT_VALUE_SUCCEED_CALLBACK_ONREAUTH = "event.succeed.callback.onReauth";
    String EVENT_VALUE_SERVICE_REQUEST_UPDATE_GUEST_MARKETING = "event.request.service.guest.update.marketing";
    String EVENT_VALUE_SERVICE_RESPONSE_UPDATE_GUEST_MARKETING = "event.succeed.response.service.guest.update.marketing";
    String EVENT_VALUE_SERVICE_REQUEST_GUEST_REFRESH = "event.request.service.guest.refresh";
    String EVENT_VALUE_SERVICE_RESPONSE_GUEST_REFRESH = "event.succeed.response.service.guest.refresh";
    String EVENT_VALUE_SERVICE_REQUEST_TOKEN_FORCE_REFRESH = "event.request.service.token.force.refresh";
    String EVENT_VALUE_SERVICE_RESPONSE_TOKEN_FORCE_REFRESH = "event.succeed.response.service.token.force.refresh";

    String EVENT_PARAM_ACTION_NAME = "action_name";
    String EVENT_PARAM_CLIENT_ID = "client_id";

    String EVENT_PARAM_OS = "os";
    String EVENT_PARAM_APP_ID = "appid";
    String EVENT_PARAM_ANON = "anon";
    String EVENT_PARAM_SUCCESS = "success";
    String EVENT_PARAM_SWID = "swid";

    // OTP - mobile fingerprint values
    String EVENT_PARAM_USER_AGENT = "user_agent";

    // OTP - mobile correlation values
    String EVENT_PARAM_CORRELATION_ID = "correlation_id";
    String EVENT_PARAM_MOBILE_VIEW_ID = "mobile_view_id";

    // OTP - mobile conversation values
    String EVENT_PARAM_CONVERSATION_ID = "conversation_id";
    /**
     * The one camel-case key among the parameters, spelled with a capital S in TimeStamp.
     */
    String EVENT_PARAM_CONVERSATION_ID_TIMESTAMP = "conversationIdTimeStamp";
    String EVENT_PARAM_ERROR_CATEGORY = "error_category";
    String EVENT_PARAM_ERROR_CODES = "error_codes";
    String EVENT_PARAM_PROCESS_TIME = "process_time";
    String EVENT_PARAM_DIRECT_FLOW_VERSION = "direct_flow_version";
    String EVENT_PARAM_CONNECTION_TYPE = "connection_type";
    String EVENT_PARAM_MAKE_MODEL = "make_model";
    String EVENT_PARAM_SDK_VERSION = "sdk_version";
    String EVENT_PARAM_MOBILE_LAUNCH_ID = "mobile_launch_id";
    /**
     * The constant name says SDK_INSTALL_UUID, but the key string is mobile_install_id, in the
     * same style as mobile_launch_id above.
     */
    String EVENT_PARAM_SDK_INSTALL_UUID = "mobile_install_id";
}
