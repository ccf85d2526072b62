/*
 * Holds one parsed CMS page and answers lookups on it. setCmsResponse must run first: it reads the
 * raw response body, parses it with Gson, and stores the result that every other method reads. The
 * page is a list of stacks tagged by a fixin string, and most lookups scan that list in order and
 * use the first stack with the wanted tag, so a later stack with the same tag is ignored. Before a
 * page is stored, or when it has no page object, the lookups return null.
 */
package com.evtetec.fun.network;

import android.util.Log;
import android.util.SparseArray;

import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.CMSResponse;
import com.evtetec.fun.network.models.LayoutFrameItem;
import com.evtetec.fun.network.models.ScribableImageItem;
import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.evtetec.fun.network.models.SplashItem;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.Category;
import com.evtetec.fun.ui.models.MemeStack;
import com.evtetec.fun.ui.models.SelfieStack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class CMS {

    /**
     * Null until setCmsResponse stores a parsed page, and null again if parsing yields nothing;
     * every method checks it before use.
     */
    private CMSResponse cmsResponse;

    public CMS() {

    }

    public CMSResponse getCmsResponse() {
        return cmsResponse;
    }

    /**
     * ResponseBody.string reads the entire body and closes it, so a given body can be passed in
     * only once.
     */
    public void setCmsResponse(ResponseBody cmsResponse, Gson gson) {
        String response = null;
        try {
            response = cmsResponse.string();

            // Build type is fixed to release, so the local dump never runs
            if("release".equalsIgnoreCase("debug")) {
                Util.saveLocal("lol.json", response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a read failure; with a null string Gson returns null, so the previous
        // page is dropped and lookups start returning null.
        this.cmsResponse = gson.fromJson(response, CMSResponse.class);
    }

    /**
     * Marks the first ten items of the mc_stream stack as best-of, in CMS order. With fewer than
     * ten items nothing is flagged at all: a stream of 9 items gets no flags, while one of 12
     * flags items 0 to 9.
     */
    public void flagBestOf() {
        if (cmsResponse != null) {
            Stack stack = getDefaultStream();
            if (stack == null) {
                return;
            }
            List<CMSItem> items = stack.getItems();

            if (items.size() >= 10) {
                for (int i = 0; i < 10; i++) {
                    items.get(i).setBestOf(true);
                }
            }
        }
    }

    /**
     * Collects every category and category-favorites stack, in page order, rather than stopping at
     * the first. Returns null when no page is loaded but an empty list when the page has no such
     * stacks, so callers must handle both.
     */
    public List<Category> getCategories() {
        if (cmsResponse != null && cmsResponse.getPage() != null) {
            List<Category> categories = new ArrayList<>();
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && (stack.getFixin().equals("mc_category") || stack.getFixin().equals("mc_category_favorites"))) {
                    // A stack without a category image still becomes a category, with a null icon
                    // URL.
                    Category category = new Category(stack.getTitle(), stack.getCategoryImage() != null ? stack.getCategoryImage().getIconUrl() : null, stack.getMcKeyName(), stack.getCategorySounds());
                    categories.add(category);
                }
            }

            return categories;
        } else {
            return null;
        }
    }

    public Stack getSplashContent() {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_splash")) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    public Stack getThemeContent() {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_theming")) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Maps theme ID to theme in the order the CMS lists them, since LinkedHashMap keeps insertion
     * order. Returns null when there is no theming stack, and an empty map when that stack has no
     * items.
     */
    public Map<String, ThemeCMSItem> getAvailableThemes() {
        Map<String, ThemeCMSItem> result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_theming")) {
                    result = new LinkedHashMap<>();
                    for (CMSItem item : stack.getItems()) {
                        // Every item in the theming stack must be a ThemeCMSItem or this cast
                        // throws ClassCastException; a repeated ID replaces the earlier theme's
                        // value but keeps its original position.
                        ThemeCMSItem theme = (ThemeCMSItem) item;
                        result.put(theme.getId(), theme);
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the selfie editor model from the first Micro Content Selfie stack: its text fields go
     * into the SelfieStack constructor, and its items are sorted by type into frames, sticker
     * categories and campaigns. Items of any other type are skipped.
     */
    public SelfieStack getSelfieStack() {
        SelfieStack result = null;

        // Loop through the main page stacks list
        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {

                // Find the selfie stack which contains the frames, stickers and campaigns
                if (stack != null && stack.getFixin().equals("Micro Content Selfie")) {
                    result = new SelfieStack(stack.getSelfieDefaultFont(), stack.getSelfieStreamCta(), stack.getSelfieFramePickerMessage(), stack.getSelfieAddStickerMessage(), stack.getSelfieFinishMessage(), stack.getSelfieSavedMessage(), stack.getSelfieSubmitMessage(), stack.getSelfieSubmitButton(), stack.getSelfieReviewTitle(), stack.getSelfieSubmittedMessage(), stack.getSelfieStreamPromptMessage(), stack.getSelfieActiveCampaignMessage(), stack.getSelfieNewCampaignTitle(), stack.getSelfieNewCampaignMessage(), stack.getSelfieNewCampaignConfirm(), stack.getSelfieLeaveAlertTitle(), stack.getSelfieLeaveAlertMessage(), stack.getSelfieLeaveAlertConfirm(), stack.getSelfieLeaveAlertCancel());
                    List<SelfieFrameCMSItem> frames = new ArrayList<>();
                    List<SelfieStickerCategoryCMSItem> stickerCategories = new ArrayList<>();
                    HashMap<String, SelfieCampaignCMSItem> campaignMap = new HashMap<>();

                    // Default override campaignID
                    String overrideCampaignID = null;

                    // Store this stack's items in the correct lists
                    for (CMSItem item : stack.getItems()) {
                        if (item instanceof SelfieFrameCMSItem) {
                            SelfieFrameCMSItem f = (SelfieFrameCMSItem) item;
                            Log.d("CMS", "SelfieFrameCMSItem: " + f.getTitle());
                            frames.add(f);
                        } else if (item instanceof SelfieStickerCategoryCMSItem) {
                            SelfieStickerCategoryCMSItem s = (SelfieStickerCategoryCMSItem) item;
                            // Turns the comma-separated exclusive frame value into lowercase IDs,
                            // trimming spaces around each comma; for " Frame1 , frame2," the split
                            // yields frame1 and frame2. The value must not be null.
                            String[] allowedFrameIDTemp = s.getExclusiveFrame().toLowerCase().trim().split("\\s*,\\s*");
                            List<String> allowedFrameIDs = new ArrayList<>();
                            for (String tempID : allowedFrameIDTemp) {
                                // Drops empty entries, so an empty exclusive-frame value gives an
                                // empty restriction list.
                                if (tempID != null && !tempID.equals("")) {
                                    allowedFrameIDs.add(tempID);
                                }
                            }
                            s.setFrameIDRestrictions(allowedFrameIDs);
                            stickerCategories.add(s);
                        } else if (item instanceof SelfieCampaignCMSItem) {
                            SelfieCampaignCMSItem c = (SelfieCampaignCMSItem) item;

                            // Keep only the first entry for each campaign ID
                            if (!campaignMap.containsKey(c.getCampaignID())) {
                                campaignMap.put(c.getCampaignID(), c);

                                // When several kept campaigns carry the override flag, the last
                                // one in item order wins, since each overwrites
                                // overrideCampaignID; a flagged duplicate ID is ignored because it
                                // never enters the map.
                                if (c.getShouldOverrideAllOtherCampaigns()) {
                                    overrideCampaignID = c.getCampaignID();
                                }
                            }
                        }
                    }

                    // Force the override campaign on every frame
                    if (overrideCampaignID != null) {
                        // Applied after the loop so frames listed after the campaign item are
                        // reassigned too.
                        for (SelfieFrameCMSItem frame : frames) {
                            frame.setFrameCampaignID(overrideCampaignID);
                        }
                    }
                    result.setFrames(frames);
                    result.setStickerCategories(stickerCategories);
                    result.setCampaignMap(campaignMap);
                    break;
                }

            }
        }

        return result;
    }

    /**
     * Builds the stack for the meme builder from the CMS meme generator stack
     *
     * @return MemeStack with meme frames and their scribable areas
     */
    public MemeStack getMemeStack() {
        MemeStack result = null;

        // Loop through the main page stacks list
        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {

                // Find the meme generator stack which contains the layout frames and scribable images
                if (stack != null && stack.getFixin().equals("mc_memegenerator")) {
                    result = new MemeStack(stack.getMemeStreamCta(), stack.getMemeGalleryPickerMessage(), stack.getMemeEditingMessage(), stack.getMemeFinishMessage(), stack.getMemeSavedMessage(), stack.getMemeSubmitMessage(), stack.getMemeSubmitButton(), stack.getMemeReviewTitle(), stack.getMemeSubmittedMessage(),stack.getMemeDefaultFont());


                    // Temporary sparse array of meme frames
                    SparseArray<LayoutFrameItem> layoutFrames = new SparseArray<>();
                    List<Asset> scribableImages = new ArrayList<>();

                    // Store this stack's items in the correct lists
                    for (CMSItem item : stack.getItems()) {
                        if (item instanceof LayoutFrameItem) {
                            LayoutFrameItem frame = (LayoutFrameItem) item;
                            // Frames are keyed by their index field, so their CMS order does not
                            // matter, and a second frame with the same index replaces the first.
                            layoutFrames.put(frame.getIndex(), frame);
                        } else if (item instanceof ScribableImageItem) {
                            ScribableImageItem sImage = (ScribableImageItem) item;

                            // Each scribable image becomes an Asset carrying its text areas, kept
                            // in CMS order.
                            Asset s = AssetHelper.buildImageAsset(sImage)
                                    .textAreas(sImage.getTextAreas())
                                    .build();

                            scribableImages.add(s);
                        }
                    }

                    result.setLayoutFrames(layoutFrames);

                    result.setScribableImages(scribableImages);

                    break;
                }

            }
        }

        return result;
    }

    /**
     * flagBestOf relies on this lookup to find the stream it flags.
     */
    public Stack getDefaultStream() {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_stream")) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Matches by exact, case-sensitive title among mc_category stacks only, so a favorites stack
     * with that title is not returned.
     */
    public Stack getCategoryStream(String categoryTitle) {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_category") && stack.getTitle().equals(categoryTitle)) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    public Stack getCategoryFavoritesStream() {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_category_favorites")) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same search keyed by the stack's mod number instead of its title.
     */
    public Stack getCategoryStream(int mod) {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_category") && stack.getMod() == mod) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    public Stack getLocalNotificationStream() {
        Stack result = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_local_notifications")) {
                    result = stack;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the first item of the first mc_splash stack, cast to SplashItem; if that stack has
     * no items the search moves on to later splash stacks, and null comes back when none has an
     * item.
     */
    public SplashItem getSplashItem() {
        SplashItem item = null;

        if (cmsResponse != null && cmsResponse.getPage() != null) {
            for (Stack stack : cmsResponse.getPage().getStacks()) {
                if (stack != null && stack.getFixin().equals("mc_splash")) {
                    for (CMSItem i : stack.getItems()) {
                        return (SplashItem) i;
                    }
                }
            }
        }

        return item;
    }
}
