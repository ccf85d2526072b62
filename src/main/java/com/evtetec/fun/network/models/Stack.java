/*
 * A Gson model of one stack of content as returned in JSON: the `CMSItem` list under `data`, plus
 * settings for the whole category. Those settings are shuffle options, an icon and sound URLs, a
 * theme override, and display strings for the meme and selfie flows. It also holds a block of ad
 * settings. Gson fills the fields by reflection from the keys given in `@SerializedName`; the
 * class has no setters, so callers only read values through the getters. `CategorySound` and
 * `CategoryImage` each wrap a single URL taken from a nested JSON object.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stack {

    /**
     * Mapped from the JSON key `data`, not `items`; if the key is missing, Gson leaves this null
     * rather than an empty list.
     */
    @SerializedName("data")
    private List<CMSItem> items;

    /**
     * Primitive, so a missing `mc_shuffle` key reads as false and cannot be told apart from an
     * explicit false.
     */
    @SerializedName("mc_shuffle")
    private boolean shuffled;

    /**
     * Also primitive: an absent key gives 0.
     */
    @SerializedName("mc_unshuffled_count")
    private int unshuffledCount;

    /**
     * Renaming the field is harmless, because Gson matches the annotation's key, not the Java
     * name.
     */
    @SerializedName("mc_key_name")
    private String mcKeyName;

    /**
     * Defaults to 0 when absent; nothing in this class gives the number a meaning.
     */
    @SerializedName("mod")
    private int mod;

    /**
     * Each entry comes from a nested object and keeps only its `https_url` value.
     */
    @SerializedName("category_sound")
    private List<CategorySound> categorySounds;

    /**
     * Read from the payload as sent; it is not computed from the size of `items`, so the two can
     * differ.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("fixin")
    private String fixin;

    @SerializedName("title")
    private String title;

    /**
     * A nested object of which only `icon_https` is kept; null when the key is absent.
     */
    @SerializedName("category_image")
    private CategoryImage categoryImage;

    /**
     * Kept as the raw JSON string; no parsing happens here, so any date handling is up to the
     * caller.
     */
    @SerializedName("theme_override_start_date")
    private String themeOverrideStartDate;

    @SerializedName("theme_override_id")
    private String themeOverrideId;

    /**
     * Start of the meme-flow display strings; each is null when the server omits its key.
     */
    @SerializedName("mc_display_stream_cta")
    private String memeStreamCta;

    @SerializedName("mc_display_gallery_picker_message")
    private String memeGalleryPickerMessage;

    @SerializedName("mc_display_editing_message")
    private String memeEditingMessage;

    @SerializedName("mc_display_finish_message")
    private String memeFinishMessage;

    @SerializedName("mc_display_saved_message")
    private String memeSavedMessage;

    @SerializedName("mc_display_submit_message")
    private String memeSubmitMessage;

    @SerializedName("mc_display_submit_button")
    private String memeSubmitButton;

    @SerializedName("mc_display_review_title")
    private String memeReviewTitle;

    @SerializedName("mc_display_submitted_message")
    private String memeSubmittedMessage;

    /**
     * Only the Android-specific font keys are read here; other platform variants in the JSON are
     * ignored.
     */
    @SerializedName("mc_default_font_android")
    private String memeDefaultFont;

    @SerializedName("mc_selfie_default_font_android")
    private String selfieDefaultFont;

    /**
     * Start of the selfie-flow strings, which mirror the meme set and add frame, sticker, campaign
     * and leave-alert texts.
     */
    @SerializedName("mc_selfie_display_stream_cta")
    private String selfieStreamCta;

    @SerializedName("mc_selfie_display_frame_picker_message")
    private String selfieFramePickerMessage;

    @SerializedName("mc_selfie_display_add_stickers_message")
    private String selfieAddStickerMessage;

    @SerializedName("mc_selfie_display_finish_message")
    private String selfieFinishMessage;

    @SerializedName("mc_selfie_display_saved_message")
    private String selfieSavedMessage;

    @SerializedName("mc_selfie_display_submit_message")
    private String selfieSubmitMessage;

    @SerializedName("mc_selfie_display_submit_button")
    private String selfieSubmitButton;

    @SerializedName("mc_selfie_display_review_title")
    private String selfieReviewTitle;

    @SerializedName("mc_selfie_display_submitted_message")
    private String selfieSubmittedMessage;

    @SerializedName("mc_selfie_display_stream_prompt_message")
    private String selfieStreamPromptMessage;

    @SerializedName("mc_selfie_display_active_campaign_message")
    private String selfieActiveCampaignMessage;

    @SerializedName("mc_selfie_new_campaign_title")
    private String selfieNewCampaignTitle;

    @SerializedName("mc_selfie_new_campaign_message")
    private String selfieNewCampaignMessage;

    @SerializedName("mc_selfie_new_campaign_confirm")
    private String selfieNewCampaignConfirm;

    @SerializedName("mc_selfie_leave_alert_title")
    private String selfieLeaveAlertTitle;

    @SerializedName("mc_selfie_leave_alert_message")
    private String selfieLeaveAlertMessage;

    @SerializedName("mc_selfie_leave_alert_confirm")
    private String selfieLeaveAlertConfirm;

    @SerializedName("mc_selfie_leave_alert_cancel")
    private String selfieLeaveAlertCancel;

    // advert params

    @SerializedName("ad_trigger_time")
    boolean adTriggerTime;

    /**
     * Unlike most fields this one is package-private, so code in the same package can read it
     * without the getter.
     */
    @SerializedName("ad_trigger_swipes")
    boolean adTriggerSwipes;

    /**
     * Every ad number below is a primitive, so a missing key gives 0 or false, not null.
     */
    @SerializedName("ad_frequency")
    private int adFrequency;

    @SerializedName("ad_swipe_frequency")
    int adSwipeFrequency;

    /**
     * The only floating-point ad setting; every other frequency and count is an int.
     */
    @SerializedName("ad_post_submit_frequency")
    double adPostSubmitFrequency;

    /**
     * Stored as delivered; nothing here checks it against the size of `items`.
     */
    @SerializedName("ad_swipe_list_default_ad_index")
    int adSwipeListDefaultAdIndex;

    @SerializedName("ad_initial_wait")
    private int adInitialWait;

    @SerializedName("ad_initial_swipes")
    private int adInitialSwipes;

    @SerializedName("ad_meme_generator_button_submit")
    private int adMemeGeneratorButtonSubmit;

    @SerializedName("ad_meme_generator_button_close")
    private int adMemeGeneratorButtonClose;

    @SerializedName("ad_meme_generator_button_copy")
    private int adMemeGeneratorButtonCopy;

    @SerializedName("ad_meme_generator_button_print")
    private int adMemeGeneratorButtonPrint;

    @SerializedName("ad_meme_generator_button_save")
    private int adMemeGeneratorButtonSave;

    /**
     * Units are not fixed by this class; callers must agree with the server on what these timeouts
     * measure.
     */
    @SerializedName("ad_timeout_loading")
    private int adTimeoutLoading;

    @SerializedName("ad_timeout_playback")
    private int adTimeoutPlayback;

    /**
     * A missing key reads as false.
     */
    @SerializedName("ad_reset_timer_on_foreground")
    private boolean adResetTimerOnForeground;

    public String getTitle() {
        return title;
    }

    public String getFixin() {
        return fixin;
    }

    public String getMcKeyName() {
        return mcKeyName;
    }

    public CategoryImage getCategoryImage() {
        return categoryImage;
    }

    /**
     * Returns the deserialized list itself, not a copy, so changes made by a caller are seen by
     * every other holder of this Stack.
     */
    public List<CMSItem> getItems() {
        return items;
    }

    /**
     * The JSON `count` value, which is independent of `getItems().size()`.
     */
    public int getCount() {
        return count;
    }

    public int getMod() {
        return mod;
    }

    public boolean isAdTriggerTime() {
        return adTriggerTime;
    }

    public boolean isAdTriggerSwipes() {
        return adTriggerSwipes;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    public int getAdSwipeFrequency() {
        return adSwipeFrequency;
    }

    public double getAdPostSubmitFrequency() {
        return adPostSubmitFrequency;
    }

    public int getAdSwipeListDefaultAdIndex() {
        return adSwipeListDefaultAdIndex;
    }

    public int getAdInitialWait() {
        return adInitialWait;
    }

    public int getAdInitialSwipes() {
        return adInitialSwipes;
    }

    public int getAdMemeGeneratorButtonSubmit() {
        return adMemeGeneratorButtonSubmit;
    }

    public int getAdMemeGeneratorButtonClose() {
        return adMemeGeneratorButtonClose;
    }

    public int getAdMemeGeneratorButtonCopy() {
        return adMemeGeneratorButtonCopy;
    }

    public int getAdMemeGeneratorButtonPrint() {
        return adMemeGeneratorButtonPrint;
    }

    public int getAdMemeGeneratorButtonSave() {
        return adMemeGeneratorButtonSave;
    }

    public int getAdTimeoutLoading() {
        return adTimeoutLoading;
    }

    public int getAdTimeoutPlayback() {
        return adTimeoutPlayback;
    }

    public boolean isAdResetTimerOnForeground() {
        return adResetTimerOnForeground;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public int getUnshuffledCount() {
        return unshuffledCount;
    }

    public List<CategorySound> getCategorySounds() {
        return categorySounds;
    }

    public String getThemeOverrideId() {
        return themeOverrideId;
    }

    public String getThemeOverrideStartDate() {
        return themeOverrideStartDate;
    }

    public String getMemeStreamCta() {
        return memeStreamCta;
    }

    public String getMemeGalleryPickerMessage() {
        return memeGalleryPickerMessage;
    }

    public String getMemeEditingMessage() {
        return memeEditingMessage;
    }

    public String getMemeFinishMessage() {
        return memeFinishMessage;
    }

    public String getMemeSavedMessage() {
        return memeSavedMessage;
    }

    public String getMemeSubmitMessage() {
        return memeSubmitMessage;
    }

    public String getMemeSubmitButton() {
        return memeSubmitButton;
    }

    public String getMemeReviewTitle() {
        return memeReviewTitle;
    }

    public String getMemeSubmittedMessage() {
        return memeSubmittedMessage;
    }

    public String getMemeDefaultFont() {
        return memeDefaultFont;
    }

    public String getSelfieDefaultFont() {
        return selfieDefaultFont;
    }

    public String getSelfieStreamCta() {
        return selfieStreamCta;
    }

    public String getSelfieFramePickerMessage() {
        return selfieFramePickerMessage;
    }

    public String getSelfieAddStickerMessage() {
        return selfieAddStickerMessage;
    }

    public String getSelfieFinishMessage() {
        return selfieFinishMessage;
    }

    public String getSelfieSavedMessage() {
        return selfieSavedMessage;
    }

    public String getSelfieSubmitMessage() {
        return selfieSubmitMessage;
    }

    public String getSelfieSubmitButton() {
        return selfieSubmitButton;
    }

    public String getSelfieReviewTitle() {
        return selfieReviewTitle;
    }

    public String getSelfieSubmittedMessage() {
        return selfieSubmittedMessage;
    }

    public String getSelfieStreamPromptMessage() {
        return selfieStreamPromptMessage;
    }

    public String getSelfieActiveCampaignMessage() {
        return selfieActiveCampaignMessage;
    }

    public String getSelfieNewCampaignTitle() {
        return selfieNewCampaignTitle;
    }

    public String getSelfieNewCampaignMessage() {
        return selfieNewCampaignMessage;
    }

    public String getSelfieNewCampaignConfirm() {
        return selfieNewCampaignConfirm;
    }

    public String getSelfieLeaveAlertTitle() {
        return selfieLeaveAlertTitle;
    }

    public String getSelfieLeaveAlertMessage() {
        return selfieLeaveAlertMessage;
    }

    public String getSelfieLeaveAlertConfirm() {
        return selfieLeaveAlertConfirm;
    }

    public String getSelfieLeaveAlertCancel() {
        return selfieLeaveAlertCancel;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Stack.
     */
    public class CategorySound {

        /**
         * Only the `https_url` member of each sound object is mapped.
         */
        @SerializedName("https_url")
        private String soundUrl;

        public String getSoundUrl() {
            return soundUrl;
        }
    }

    /**
     * Also a non-static inner class; it keeps only `icon_https`.
     */
    public class CategoryImage {

        @SerializedName("icon_https")
        private String iconUrl;

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
