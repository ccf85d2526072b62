/*
 * Starts the app's screens by building an explicit Intent for each target activity, attaching data
 * as extras under string keys, and calling startActivity on the supplied context. The login route
 * instead hands off to OneIDWrapper. The receiving activities must read the same keys, several of
 * which recur across methods: selfie_asset, selfie_frame and source_journey. The class holds no
 * fields, so one instance can serve every caller.
 */
package com.evtetec.fun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtetec.fun.network.models.SelfieCampaignCMSItem;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.activities.AboutActivity;
import com.evtetec.fun.ui.activities.BaseActivity;
import com.evtetec.fun.ui.activities.CategoryActivity;
import com.evtetec.fun.ui.activities.ChooseThemeActivity;
import com.evtetec.fun.ui.activities.FilteredContentActivity;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.activities.MemeCreatorActivity;
import com.evtetec.fun.ui.activities.MemeEditorAbsActivity;
import com.evtetec.fun.ui.activities.MemeEditorActivity;
import com.evtetec.fun.ui.activities.MyCreationsActivity;
import com.evtetec.fun.ui.activities.SearchActivity;
import com.evtetec.fun.ui.activities.SearchContentActivity;
import com.evtetec.fun.ui.activities.SelfieCreatorActivity;
import com.evtetec.fun.ui.activities.SelfieEditorActivity;
import com.evtetec.fun.ui.activities.SelfiePhotoActivity;
import com.evtetec.fun.ui.activities.SelfieStickerActivity;
import com.evtetec.fun.ui.activities.SettingActivity;
import com.evtetec.fun.ui.activities.SingleContentActivity;
import com.evtetec.fun.ui.activities.SubmitMemeActivity;
import com.evtetec.fun.ui.activities.SubmitSelfieActivity;
import com.evtetec.fun.ui.models.Asset;

/**
 * Class implementing application Navigation.
 * <p/>
 * Provides {@link Intent} which is passed to activities.
 * Activities use Intent to determine which data to show
 */

public class Navigator {

    /**
     * Plain launch with no extras or flags; the settings and theme methods below follow the same
     * pattern.
     */
    public void navigateToAbout(Context context) {
        Intent intentToLaunch = new Intent(context, AboutActivity.class);
        context.startActivity(intentToLaunch);
    }

    public void navigateToSettings(Context context) {
        Intent intentToLaunch = new Intent(context, SettingActivity.class);
        context.startActivity(intentToLaunch);
    }

    public void navigateToChangeTheme(Context context) {
        Intent intentToLaunch = new Intent(context, ChooseThemeActivity.class);
        context.startActivity(intentToLaunch);
    }

    /**
     * Same target as navigateToChangeTheme, but with the boolean extra instartup set to true so
     * the theme screen can tell the two entry points apart.
     */
    public void navigateToStartupChangeTheme(Context context) {
        Intent intentToLaunch = new Intent(context, ChooseThemeActivity.class);
        intentToLaunch.putExtra("instartup", true);
        context.startActivity(intentToLaunch);
    }

    public void navigateToSearch(Activity context) {
        Intent intentToLaunch = new Intent(context, SearchActivity.class);
        context.startActivity(intentToLaunch);
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and removes the activities above it in the
     * task; finishing the caller removes it as well, whether or not CLEAR_TOP did.
     */
    public void navigateToMain(BaseActivity context) {
        Intent intentToLaunch = new Intent(context, MainActivity.class);
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentToLaunch);
        context.finish();
    }

    /**
     * The name goes under CategoryName and desc under CategoryKey; CLEAR_TOP reuses an existing
     * FilteredContentActivity in the task and clears what sits above it.
     */
    public void navigateToFilteredContent(Activity context, String name, String desc) {
        Intent intentToLaunch = new Intent(context, FilteredContentActivity.class);
        intentToLaunch.putExtra("CategoryName", name);
        intentToLaunch.putExtra("CategoryKey", desc);
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentToLaunch);
    }

    /**
     * The query travels in the SearchTerm extra.
     */
    public void navigateToSearchContent(Activity context, String searchTerm) {
        Intent intentToLaunch = new Intent(context, SearchContentActivity.class);
        intentToLaunch.putExtra("SearchTerm", searchTerm);
        context.startActivity(intentToLaunch);
    }

    /**
     * Also uses CLEAR_TOP, so returning to the category list drops any screens opened above an
     * existing instance.
     */
    public void navigateToCategory(Context context) {
        Intent intentToLaunch = new Intent(context, CategoryActivity.class);
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentToLaunch);
    }

    public void navigateToMyCreations(Activity context) {
        Intent intentToLaunch = new Intent(context, MyCreationsActivity.class);
        context.startActivity(intentToLaunch);
    }

    public void navigateToMemeCreator(Activity context) {
        Intent intentToLaunch = new Intent(context, MemeCreatorActivity.class);
        context.startActivity(intentToLaunch);
    }


    /**
     * Takes no context and builds no Intent: OneIDWrapper's singleton opens its own login flow.
     */
    public void navigateToOneIDLogin() {
        OneIDWrapper.getInstance().openLogin();
    }

    /**
     * The key comes from SubmitMemeActivity's constant rather than a literal; putExtra accepts an
     * Asset only because Asset is Parcelable or Serializable.
     */
    public void navigateToSubmitMeme(Activity context, Asset memeAsset) {
        Intent intent = new Intent(context, SubmitMemeActivity.class);
        intent.putExtra(SubmitMemeActivity.ASSET_FOR_TRACKING, memeAsset);
        context.startActivity(intent);
    }

    /**
     * Three extras, asset, campaign and frame, go under selfie_asset, selfie_campaign and
     * selfie_frame.
     */
    public void navigateToSubmitSelfie(Activity context, Asset selfieAsset, SelfieCampaignCMSItem campaignItem, SelfieFrameCMSItem frameItem) {
        Intent intent = new Intent(context, SubmitSelfieActivity.class);
        intent.putExtra("selfie_asset", selfieAsset);
        intent.putExtra("selfie_campaign", campaignItem);
        intent.putExtra("selfie_frame", frameItem);
        context.startActivity(intent);
    }

    /**
     * source_journey records which flow opened the editor; the selfie methods use the same key
     * with SelfieCreatorActivity.SourceJourney.
     */
    public void navigateToEditMeme(Activity context, Asset asset, MemeEditorAbsActivity.SourceJourney sourceJourney) {
        Intent intent = new Intent(context, MemeEditorActivity.class);
        intent.putExtra("meme_asset", asset);
        intent.putExtra("source_journey", sourceJourney);
        context.startActivity(intent);
    }

    public void navigateToSelfieCreator(Activity context, SelfieCreatorActivity.SourceJourney sourceJourney) {
        Intent intent = new Intent(context, SelfieCreatorActivity.class);
        intent.putExtra("source_journey", sourceJourney);
        context.startActivity(intent);
    }

    /**
     * The photo and sticker screens take the same two extras; only the target activity differs.
     */
    public void navigateToSelfiePhoto(Activity context, SelfieFrameCMSItem frameItem, SelfieCreatorActivity.SourceJourney sourceJourney) {
        Intent intent = new Intent(context, SelfiePhotoActivity.class);
        intent.putExtra("selfie_frame", frameItem);
        intent.putExtra("source_journey", sourceJourney);
        context.startActivity(intent);
    }

    public void navigateToSelfieSticker(Activity context, SelfieFrameCMSItem frameItem, SelfieCreatorActivity.SourceJourney sourceJourney) {
        Intent intent = new Intent(context, SelfieStickerActivity.class);
        intent.putExtra("source_journey", sourceJourney);
        intent.putExtra("selfie_frame", frameItem);
        context.startActivity(intent);
    }

    /**
     * main_asset carries the item to show.
     */
    public void navigateToSingleContent(Activity context, Asset asset) {
        Intent intentToLaunch = new Intent(context, SingleContentActivity.class);
        intentToLaunch.putExtra("main_asset", asset);
        context.startActivity(intentToLaunch);
    }

    /**
     * Uses selfie_asset, the same key navigateToSubmitSelfie uses.
     */
    public void navigateToSelfieEditor(Activity context, Asset selfieAsset) {
        Intent intent = new Intent(context, SelfieEditorActivity.class);
        intent.putExtra("selfie_asset", selfieAsset);
        context.startActivity(intent);
    }

}
