/*
 * Turns a list of CMS items into UI Asset objects for display. populateAssets first drops each
 * item whose promo type does not suit the age stored in preferences. It then picks a builder by
 * the item's runtime class, and for content lists it recurses into their posters and items, so
 * nested lists become nested assets. The first video it meets is also stored on the application
 * object, where it stays across calls. The remaining helpers find an asset by id in a list and
 * trim category names.
 */
package com.evtetec.fun.Utils;

import android.text.TextUtils;
import android.util.Log;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.network.models.CMSItem;
import com.evtetec.fun.network.models.ContentListItem;
import com.evtetec.fun.network.models.ImageItem;
import com.evtetec.fun.network.models.ScribableImageItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.network.models.VideoItem;
import com.evtetec.fun.ui.models.Asset;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssetHelper {
    private static final String TAG = "AssetHelper";

    /**
     * Returns a new list in input order. Items that fail the promo check, or match none of the
     * handled classes, are left out, and an empty input yields an empty list.
     */
    public static ArrayList<Asset> populateAssets(List<CMSItem> cmsItemList) {
        ArrayList<Asset> assetList = new ArrayList<>();

        for (CMSItem item : cmsItemList) {
            if(!isCorrectPromoType(item))
                continue;;

            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;

                Log.d(TAG, "url: " + videoItem.getBestFlavor().getUrl());
                Log.d(TAG, "video type: " + videoItem.getVideoType());
                Asset videoAsset = buildVideoAsset(videoItem).build();
                // A video is stored only while the application's video asset is still unset, so
                // later videos, including those in nested lists, never replace the first one.
                if (AndroidApplication.getCurrent().getVideoAsset() == null) {
                    AndroidApplication.getCurrent().setVideoAsset(videoAsset);
                }
                assetList.add(videoAsset);
            } else if (item instanceof ScribableImageItem) {
                ScribableImageItem scribableImageItem = (ScribableImageItem) item;

                Asset asset = buildImageAsset(scribableImageItem)
                        .textAreas(scribableImageItem.getTextAreas())
                        .build();
                assetList.add(asset);
            } else if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                Asset asset = buildImageAsset(imageItem)
                        .build();
                // A GIF image is still built but not added, so it never appears in the result.
                if (!Asset.GIF.equals(imageItem.getAsset().getAssetType())) {
                    assetList.add(asset);
                }
            } else if (item instanceof ContentListItem) {
                ContentListItem listItem = (ContentListItem) item;
                Asset asset = buildContentListAsset(listItem).build();
                if (asset != null) {
                    // Child lists go through the same promo filter and class rules, so a nested
                    // item with the wrong promo type is dropped from the list's posters or items
                    // too.
                    if (listItem.getPosters() != null) {
                        asset.setPosters(AssetHelper.populateAssets(listItem.getPosters()));
                    }
                    if (listItem.getItems() != null) {
                        asset.setItems(AssetHelper.populateAssets(listItem.getItems()));
                    }
                    assetList.add(asset);
                }
            } else if (item instanceof SelfieFrameCMSItem) {
                SelfieFrameCMSItem selfieItem = (SelfieFrameCMSItem) item;
                Asset selfieAsset = buildSelfieFrameAsset(selfieItem)
                        .build();
                assetList.add(selfieAsset);
            }
        }

        return assetList;
    }

    public static Asset.Builder buildImageAsset(ImageItem imageItem) {
        String shareLink;
        // The first entry of shareUrls wins when the list has any entries; only a null or empty
        // list falls back to the single share link.
        if (imageItem.getShareUrls() != null && !imageItem.getShareUrls().isEmpty()) {
            shareLink = imageItem.getShareUrls().get(0);
        } else
            shareLink = imageItem.getShareLink();
        return new Asset.Builder()
                .id(imageItem.getId())
                .type(Asset.JPEG)
                .videoType(getImageSubType(imageItem.getType()))
                .url(imageItem.getAsset().getUrl())
                .title(imageItem.getTitle())
                .description(imageItem.getDescription())
                .category(imageItem.getCategory())
                .promoMessage(imageItem.getPromoMessage())
                .shareLink(shareLink)
                .isBestOf(imageItem.getIsBestOf());
    }

    public static Asset.Builder buildSelfieFrameAsset(SelfieFrameCMSItem scribableImageItem) {
        return new Asset.Builder()
                .id(scribableImageItem.getFrameID())
                .type(Asset.SELFIE)
                .url(scribableImageItem.getFrameImage().getFrameImageHTTPS())
                .title(scribableImageItem.getTitle());
    }

    /**
     * Builds a local selfie. The image file path serves as both id and url, the frame's id becomes
     * the title, and the edit date is the moment of the call.
     */
    public static Asset.Builder buildSelfieAsset(SelfieFrameCMSItem scribableImageItem, String imageFilePath) {
        return new Asset.Builder()
                .id(imageFilePath)
                .type(Asset.SELFIE)
                .url(imageFilePath)
                .title(scribableImageItem.getFrameID())
                .editDate(new Date());
    }

    private static String getImageSubType(String type) {
        // For example, "micro_content_scribable_image" gives "scribable", while null or any other
        // type gives "jpeg". The comparison is case-sensitive.
        return (type != null && type.equals("micro_content_scribable_image")) ? "scribable" : "jpeg";
    }

    private static Asset.Builder buildContentListAsset(ContentListItem contentListItem) {
        return new Asset.Builder()
                .id(contentListItem.getId())
                .type(Asset.LIST)
                .videoType("list")
                .title(contentListItem.getTitle())
                .description(contentListItem.getDescription())
                .category(contentListItem.getCategory())
                .displayPageNumber(contentListItem.getDisplayPageNumber())
                .adIndex(contentListItem.getAdIndex())
                .promoMessage(contentListItem.getPromoMessage());
    }

    private static Asset.Builder buildVideoAsset(VideoItem videoItem) {
        String shareLink;
        if (videoItem.getShareUrls() != null && !videoItem.getShareUrls().isEmpty()) {
            shareLink = videoItem.getShareUrls().get(0);
        } else
            shareLink = videoItem.getShareLink();
        return new Asset.Builder()
                .id(videoItem.getId())
                .type(Asset.VIDEO)
                .url(videoItem.getBestFlavor().getUrl())
                .title(videoItem.getTitle())
                .description(videoItem.getDescription())
                .category(videoItem.getCategory())
                .videoType(videoItem.getVideoType())
                .promoMessage(videoItem.getPromoMessage())
                .shareLink(shareLink)
                .gifUrl(videoItem.getGifUrl())
                .mp4Url(videoItem.getMp4Url())
                .isBestOf(videoItem.getIsBestOf())
                .representativeImageURL(videoItem.getImageAsset().getUrl());
    }


    // Items without a promo type (or "None") are always shown; otherwise the promo type must match the user's age group
    private static boolean isCorrectPromoType(CMSItem item) {

        // A null item counts as not matching, so populateAssets skips it.
        if (item == null)
            return false;
        boolean showpromo = false;
        // With no stored age the default 0 applies, so the user is treated as under 13.
        int age = AndroidApplication.getApplicationComponent().preferences().getInt("pref_age", 0);

        String promotype = item.getPromoType();
        if (promotype == null || promotype.equalsIgnoreCase("None")) {
            showpromo = true;
        } else {
            // For example, age 12 expects "Non-Branded" and age 13 expects "Branded"; the match
            // ignores case.
            String assetpromo = age < 13 ? "Non-Branded" : "Branded";
            showpromo = item.getPromoType().equalsIgnoreCase(assetpromo);
        }

        return showpromo;
    }

    /**
     * Returns the first list element whose id equals the given asset's id, or null when none does
     * or the list is empty. The given asset's id must be non-null because equals is called on it.
     */
    public static Asset getInList(Asset asset, List<Asset> assetList) {
        Asset result = null;
        for (Asset item : assetList) {
            if (asset.getId().equals(item.getId())) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null or an empty string unchanged and trims anything else, so " Fun " becomes "Fun"
     * and a blank "  " becomes an empty string.
     */
    public static String fixCategoryName(String currentcategory) {
        String workingCategory = currentcategory;
        if (!TextUtils.isEmpty(currentcategory))
            workingCategory = currentcategory.trim();

        return workingCategory;
    }
}
