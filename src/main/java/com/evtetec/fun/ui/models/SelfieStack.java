/*
 * Holds the selfie feature's content: the frame list, sticker categories, campaigns keyed by
 * string, and the font name and texts shown at each step of the selfie flow. The texts are fixed
 * at construction, while the three collections are set afterwards through setters and read as null
 * until then. Getters return the stored references themselves, so changes a caller makes to a
 * returned list or map show up in this object.
 */
package com.evtetec.fun.ui.models;

import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;

import java.util.HashMap;
import java.util.List;

public class SelfieStack {
    /**
     * Stored as given, not copied; null until setFrames is called.
     */
    private List<SelfieFrameCMSItem> frames;
    private List<SelfieStickerCategoryCMSItem> stickerCategories;
    /**
     * Campaigns looked up by string key; null until setCampaignMap is called.
     */
    private HashMap<String, SelfieCampaignCMSItem> campaignMap;

    /**
     * Font name plus the prompt, message and button texts of the selfie flow; each is set only by
     * the constructor and none has a setter.
     */
    private String selfieDefaultFont;
    private String selfieStreamCta;
    private String selfieFramePickerMessage;
    private String selfieAddStickerMessage;
    private String selfieFinishMessage;
    private String selfieSavedMessage;
    private String selfieSubmitMessage;
    private String selfieSubmitButton;
    private String selfieReviewTitle;
    private String selfieSubmittedMessage;
    private String selfieStreamPromptMessage;
    private String selfieActiveCampaignMessage;

    /**
     * Title, message and confirm label for the new-campaign notice.
     */
    private String selfieNewCampaignTitle;
    private String selfieNewCampaignMessage;
    private String selfieNewCampaignConfirm;

    /**
     * Title, message, confirm and cancel labels for the leave alert.
     */
    private String selfieLeaveAlertTitle;
    private String selfieLeaveAlertMessage;
    private String selfieLeaveAlertConfirm;
    private String selfieLeaveAlertCancel;

    /**
     * Takes nineteen strings in the same order as the fields above. Because every parameter is a
     * String, swapping two arguments still compiles but shows the wrong text; null values are
     * stored as they are.
     */
    public SelfieStack(String selfieDefaultFont, String selfieStreamCta, String selfieFramePickerMessage, String selfieAddStickerMessage, String selfieFinishMessage, String selfieSavedMessage, String selfieSubmitMessage, String selfieSubmitButton, String selfieReviewTitle, String selfieSubmittedMessage, String selfieStreamPromptMessage, String selfieActiveCampaignMessage, String selfieNewCampaignTitle, String selfieNewCampaignMessage, String selfieNewCampaignConfirm, String selfieLeaveAlertTitle, String selfieLeaveAlertMessage, String selfieLeaveAlertConfirm, String selfieLeaveAlertCancel) {
        this.selfieDefaultFont = selfieDefaultFont;
        this.selfieStreamCta = selfieStreamCta;
        this.selfieFramePickerMessage = selfieFramePickerMessage;
        this.selfieAddStickerMessage = selfieAddStickerMessage;
        this.selfieFinishMessage = selfieFinishMessage;
        this.selfieSavedMessage = selfieSavedMessage;
        this.selfieSubmitMessage = selfieSubmitMessage;
        this.selfieSubmitButton = selfieSubmitButton;
        this.selfieReviewTitle = selfieReviewTitle;
        this.selfieSubmittedMessage = selfieSubmittedMessage;
        this.selfieStreamPromptMessage = selfieStreamPromptMessage;
        this.selfieActiveCampaignMessage = selfieActiveCampaignMessage;
        this.selfieNewCampaignTitle = selfieNewCampaignTitle;
        this.selfieNewCampaignMessage = selfieNewCampaignMessage;
        this.selfieNewCampaignConfirm = selfieNewCampaignConfirm;
        this.selfieLeaveAlertTitle = selfieLeaveAlertTitle;
        this.selfieLeaveAlertMessage = selfieLeaveAlertMessage;
        this.selfieLeaveAlertConfirm = selfieLeaveAlertConfirm;
        this.selfieLeaveAlertCancel = selfieLeaveAlertCancel;
    }

    /**
     * Replaces the list reference; the previous list is dropped, not merged.
     */
    public void setFrames(List<SelfieFrameCMSItem> frames) {
        this.frames = frames;
    }

    public List<SelfieFrameCMSItem> getFrames() {
        return frames;
    }

    /**
     * Same as setFrames: the caller's list is kept as is and replaces any earlier one.
     */
    public void setStickerCategories(List<SelfieStickerCategoryCMSItem> stickerCategories) {
        this.stickerCategories = stickerCategories;
    }

    public List<SelfieStickerCategoryCMSItem> getStickerCategories() {
        return stickerCategories;
    }

    /**
     * Stores the caller's map itself, so later edits to that map are seen here.
     */
    public void setCampaignMap(HashMap<String, SelfieCampaignCMSItem> campaignMap) {
        this.campaignMap = campaignMap;
    }

    public HashMap<String, SelfieCampaignCMSItem> getCampaignMap() {
        return campaignMap;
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

    public String getSelfieActiveCampaignMessage() { return selfieActiveCampaignMessage; }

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
}
