/*
 * Bundles the text strings used in a meme flow with the layout frames and the scribable image
 * assets. The ten strings are fixed in the constructor. The frames and images start null and are
 * supplied later through setters, which store the given objects themselves. getMeme looks up one
 * frame by its int position in the frames array.
 */
package com.evtetec.fun.ui.models;

import android.util.SparseArray;

import com.evtetec.fun.network.models.LayoutFrameItem;

import java.util.List;

public class MemeStack {

    private String memeStreamCta;
    private String memeGalleryPickerMessage;
    private String memeEditingMessage;
    private String memeFinishMessage;
    private String memeSavedMessage;
    private String memeSubmitMessage;
    private String memeSubmitButton;
    private String memeReviewTitle;
    private String memeSubmittedMessage;
    private String memeDefaultFont;

    /**
     * Keyed by int position, so keys can have gaps; null until setLayoutFrames is called.
     */
    private SparseArray<LayoutFrameItem> LayoutFrames;
    /**
     * Null until setScribableImages is called; the list is stored without copying.
     */
    private List<Asset> ScribableImages;


    public MemeStack(String memeStreamCta, String memeGalleryPickerMessage, String memeEditingMessage,
                     String memeFinishMessage, String memeSavedMessage, String memeSubmitMessage,
                     String memeSubmitButton, String memeReviewTitle, String memeSubmittedMessage,
                     String memeDefaultFont){

        this.memeStreamCta = memeStreamCta;
        this.memeGalleryPickerMessage = memeGalleryPickerMessage;
        this.memeEditingMessage = memeEditingMessage;
        this.memeFinishMessage = memeFinishMessage;
        this.memeSavedMessage=memeSavedMessage;
        this.memeSubmitMessage = memeSubmitMessage;
        this.memeSubmitButton = memeSubmitButton;
        this.memeReviewTitle = memeReviewTitle;
        this.memeSubmittedMessage = memeSubmittedMessage;
        this.memeDefaultFont = memeDefaultFont;


    }

    /**
     * SparseArray.get returns null for a position with no entry; if setLayoutFrames was never
     * called, this throws NullPointerException.
     */
    public LayoutFrameItem getMeme(int position){
        return  LayoutFrames.get(position);
    }

    public SparseArray<LayoutFrameItem> getLayoutFrames() {
        return LayoutFrames;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getMeme.
     */
    public void setLayoutFrames(SparseArray<LayoutFrameItem> layoutFrames) {
        LayoutFrames = layoutFrames;
    }

    public List<Asset> getScribableImages() {
        return ScribableImages;
    }

    public void setScribableImages(List<Asset> images) {
        ScribableImages = images;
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
}
