/*
 * CMS item that wraps one local notification definition, parsed by Gson into the static nested
 * object. That object holds an id and a group id, the button call-to-action text, a title, a
 * message and a repeat interval in seconds.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class LocalNotificationItem extends CMSItem {
    @SerializedName("lol_notification_object")
    public LolNotificationObject lolNotificationObject;

    public static class LolNotificationObject {

        @SerializedName("id")
        public String id;

        @SerializedName("group_id")
        public String groupId;

        @SerializedName("button_cta")
        public String buttonCta;

        @SerializedName("title_text")
        public String title;

        @SerializedName("message_text")
        public String message;

        /**
         * Gson leaves this at 0 when the key is missing.
         */
        @SerializedName("repetition_rate_seconds")
        public int repetitionRateSeconds;
    }
}
