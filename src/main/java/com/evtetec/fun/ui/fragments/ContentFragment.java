/*
 * Base fragment that shows one Asset with a floating share menu (share, copy, save, print) and a
 * heart with a like count. newInstance picks the concrete subclass from the asset's type and
 * passes the asset and category in the arguments bundle, which onCreate reads back. onViewCreated
 * then either lays the poster out for a swipe-up list and hides the menus, or wires the menus and
 * fetches likes. Save, share-as-file and print each enqueue a DownloadManager request and register
 * one completion receiver, whose callback runs validDownload to finish the chosen action.
 * Favourites are stored through a ContentResolver keyed by asset id, and heart taps go to the
 * ContentFragmentCallback the host activity implements.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.LikeData;
import com.evtetec.fun.network.models.Likes;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.activities.BaseActivity;
import com.evtetec.fun.ui.activities.MainActivity;
import com.evtetec.fun.ui.activities.SingleContentActivity;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.wedgits.AutoResizeTextView;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionButton;
import com.evtetec.fun.ui.wedgits.fab.FloatingActionMenu;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Common base class for all fragments that display views with assets
 */
public abstract class ContentFragment extends BaseFragment {

    /**
     * Argument keys. onCreate reads the asset, category, swipe-up flag, swipe-up position and
     * page-number flag from the bundle under these keys.
     */
    public static final String EXTRA_ASSET = "extra_asset";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_WITHIN_SWIPE_UP = "extra_within_swipeup";
    public static final String EXTRA_SWIPE_UP_POSITION = "extra_swipe_up_position";
    public static final String EXTRA_DISPLAY_PAGE_NUMBER = "extra_display_page_number";
    public static final String EXTRA_IS_AD_PLACEHOLDER = "extra_is_ad_placeholder";
    public static final String EXTRA_FRAME = "extra_frame";
    public static final int AD_REQUEST_CODE = 2;
    /**
     * Action codes passed from saveImage through to validDownload. SHARE_NONE saves the file and
     * offers to open it, SHARE_INTENT sends it to a share chooser, and SHARE_PRINT hands its path
     * to print.
     */
    private static final int SHARE_NONE = 0;
    private static final int SHARE_INTENT = 3;
    private static final int SHARE_PRINT = 4;
    private static final String TAG = ContentFragment.class.getSimpleName();
    @BindView(R.id.share_menu)
    protected FloatingActionMenu shareMenu;
    @BindView(R.id.share)
    FloatingActionButton share;
    @BindView(R.id.copy)
    FloatingActionButton copy;
    @BindView(R.id.save_asset)
    FloatingActionButton saveAsset;
    @BindView(R.id.print)
    FloatingActionButton print;
    /**
     * Nullable bindings may be absent from a layout, in which case they stay null.
     */
    @Nullable
    @BindView(R.id.bestofcontainer)
    View bestofContainerView;
    @BindView(R.id.is_bestof)
    View isBestOfView;
    @BindView(R.id.fragment)
    View fragment;
    @BindView(R.id.promo_message)
    TextView promoMessage;
    @BindView(R.id.heart)
    View heart;
    @BindView(R.id.likes)
    TextView likes;
    @BindView(R.id.heart_background)
    ImageView heartBackground;
    @BindView(R.id.heart_inside)
    ImageView heartInside;
    @BindView(R.id.unfavorite_inside)
    ImageView unfavoriteInside;

    @Nullable
    @BindView(R.id.swipe_badge)
    View swipeBadge;

    @Nullable
    @BindView(R.id.swipe_badge_text)
    TextView swipeBadgeText;
    @Nullable
    @BindView(R.id.swipe_up_poster_title)
    AutoResizeTextView swipeUpPosterTitle;
    /**
     * If this is set before the view is created, onViewCreated fades out the swipe badge through
     * showProgressForAdPlaceholder.
     */
    public boolean isAdPlaceHolder;
    protected Asset asset;
    protected boolean withinSwipeUp;
    /**
     * Position in a swipe-up list, or -1 when the argument is absent. Position 0 gets the poster
     * layout and no page badge.
     */
    protected int swipeUpPosition;
    /**
     * Pixel size of the default display. It is refreshed in onViewCreated and on every
     * configuration change, and it feeds the frame layout and the portrait/landscape event tag.
     */
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Set by startOpen and onMenuToggle, and cleared by startClose and closeShareMenu. Back
     * presses and page changes read it to decide whether the menu must be closed.
     */
    protected boolean isShareMenuOpen;
    /**
     * When false, setupMenus hides the menu, and setHeartVisibility keeps the heart and likes
     * hidden. hideHeart alone affects only the heart and likes.
     */
    protected boolean showShareAndHeart = true;
    protected boolean hideHeart;
    /**
     * Holds the latest like request so onDestroyView can unsubscribe it.
     */
    protected Subscription subscription;
    private BroadcastReceiver downloadCompleteReceiver;
    /**
     * Null until a likes response arrives; onIncreaseLikes only bumps a count that is already
     * known.
     */
    private Integer likeCount;
    /**
     * Read from preferences with a default of 0, so an unknown age takes the under-13 path that
     * hides sharing and printing.
     */
    private int age;
    private boolean displayPageNumber;
    /**
     * Must be set through setIsFirst before the view is built, so that onViewCreated calls
     * viewImage for the first page.
     */
    private boolean _isFirst = false;
    /**
     * onCreate replaces this with the passed category, or with the mainstream category string when
     * none is given.
     */
    protected String categoryKeyName = "";

    /**
     * No-op callback used while no host implements ContentFragmentCallback, so favorite and
     * onHeart can call through without null checks.
     */
    private final ContentFragmentCallback dummyCallback = new ContentFragmentCallback() {
        @Override
        public void onHeartClicked(View heartImageView, String categoryKeyName) {

        }

        @Override
        public void onLikeData(LikeData likeData) {

        }
    };

    private ContentFragmentCallback contentFragmentCallback = dummyCallback;


    /**
     * The subclass is chosen in this order: VIDEO type gives VideoPlayFragment, then a video type
     * of "scribable" gives ScribableImageFragment for any non-video type, then SELFIE gives
     * SelfieFragment, and anything else gives ImageFragment. Example: a JPEG asset with video type
     * "scribable" becomes ScribableImageFragment. The asset must be non-null.
     */
    public static ContentFragment newInstance(Asset asset, String categoryKeyName) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ASSET, asset);
        args.putString(EXTRA_CATEGORY, categoryKeyName);
        ContentFragment fragment;

        if (Asset.VIDEO.equals(asset.getType())) {
            fragment = new VideoPlayFragment();
        } else {
            if ("scribable".equals(asset.getVideoType())) {
                fragment = new ScribableImageFragment();
            } else if (Asset.SELFIE.equals(asset.getType())) {
                fragment = new SelfieFragment();
            } else {
                fragment = new ImageFragment();
            }
        }

        fragment.setArguments(args);
        return fragment;
    }

    public void setIsFirst(boolean first) {
        _isFirst = first;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements the callback replaces the no-op one; onDetach puts the no-op
        // back.
        if (activity instanceof ContentFragmentCallback) {
            contentFragmentCallback = (ContentFragmentCallback) activity;
        }
    }

    protected void setWidthAndHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Needs an attached activity. The sizes are pixels of the default display, so they follow
        // rotation once re-read.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }


    /**
     * Alpha is changed rather than visibility, so the badge keeps its layout space. A badge absent
     * from the layout is ignored.
     */
    public void showProgressForAdPlaceholder() {
        if (swipeBadge != null) {
            swipeBadge.setAlpha(0f);
        }

    }

    public void hideProgressForAdPlaceholder() {
        if (swipeBadge != null) {
            swipeBadge.setAlpha(1f);
        }
    }


    /**
     * Override controls using the ones from the provided view
     */
    public void overrideMenuControls(FloatingActionMenu shareMenu, FloatingActionButton share, FloatingActionButton copy, FloatingActionButton saveAsset, FloatingActionButton print, TextView promoMessage, View heart, TextView likes, ImageView heartBackground, ImageView heartInside, ImageView unfavoriteInside) {
        // The controls being replaced are hidden and stripped of their click listeners first, so
        // the old set no longer reacts to taps.
        hideAllMenuControls();
        removeMenuListeners();

        this.shareMenu = shareMenu;
        this.share = share;
        this.copy = copy;
        this.copy = copy;
        this.saveAsset = saveAsset;
        this.print = print;
        this.promoMessage = promoMessage;
        this.heart = heart;
        this.heartBackground = heartBackground;
        this.heartInside = heartInside;
        this.unfavoriteInside = unfavoriteInside;
        this.likes = likes;

        // The new controls also lose any listeners they had; they get listeners again only if
        // setupMenus runs afterwards.
        removeMenuListeners();
    }

    /**
     * Hides the provided closed caption control
     */
    public void overrideCloseCaptionControls(ImageView closedCaption,
                                             View closedCaptionSetting,
                                             View closedCaptionSettingPanel,
                                             SwitchWithStyle closedCaptionSwitch,
                                             View closedCaptionDone) {
        // Only the caption button is hidden; the other caption views are accepted but left
        // untouched.
        closedCaption.setVisibility(View.GONE);
    }

    /**
     * The null checks let this run on layouts or overrides where some controls were never bound.
     */
    private void hideAllMenuControls() {
        if (shareMenu != null) {
            shareMenu.setVisibility(View.GONE);
        }
        if (share != null) {
            share.setVisibility(View.GONE);
        }

        if (copy != null) {
            copy.setVisibility(View.GONE);
        }
        if (saveAsset != null) {
            saveAsset.setVisibility(View.GONE);
        }

        if (promoMessage != null) {
            promoMessage.setVisibility(View.GONE);
        }
        if (print != null) {
            print.setVisibility(View.GONE);
        }
        if (heart != null) {
            heart.setVisibility(View.GONE);
        }
        if (heartBackground != null) {
            heartBackground.setVisibility(View.GONE);
        }
        if (likes != null) {
            likes.setVisibility(View.GONE);
        }
        if (heartInside != null) {
            heartInside.setVisibility(View.GONE);
        }
        if (unfavoriteInside != null) {
            unfavoriteInside.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op callback so a detached fragment never calls into the old activity.
        contentFragmentCallback = dummyCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asset = (Asset) getArguments().getSerializable(EXTRA_ASSET);
            // The default category comes from getActivity, so the fragment must be attached when
            // onCreate runs, as it is in the normal lifecycle.
            categoryKeyName = getArguments().getString(EXTRA_CATEGORY, getActivity().getString(R.string.category_mainstream));
            withinSwipeUp = getArguments().getBoolean(EXTRA_WITHIN_SWIPE_UP, false);
            swipeUpPosition = getArguments().getInt(EXTRA_SWIPE_UP_POSITION, -1);
            displayPageNumber = getArguments().getBoolean(EXTRA_DISPLAY_PAGE_NUMBER, false);
        }
    }

    public void mute() {

    }

    public void unmute() {

    }

    /**
     * Position 0 gets a centred frame whose height is 85% of the width; 1080x1920 gives 918px.
     * Other positions fill the parent with side margins of default_margin_double and top and
     * bottom margins scaled by width/height; a 32px margin gives 32*1080/1920 = 18px. The screen
     * size must already be read.
     */
    protected void setupFrameLayout() {
        FrameLayout frame = (FrameLayout) getView().findViewById(R.id.frame);
        RelativeLayout.LayoutParams layout;

        if (swipeUpPosition == 0) { // first item
            float posterHeight = (float) screenWidth * .85f; //85% of the width
            layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) posterHeight);
            layout.setMargins(0, 0, 0, 0);
            layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            float defaultMargin = getResources().getDimension(R.dimen.default_margin_double);
            float scale = ((float) screenWidth / (float) screenHeight);
            float topMargin = scale * defaultMargin;
            layout.setMargins((int) defaultMargin, (int) topMargin, (int) defaultMargin, (int) topMargin);
        }
        frame.setLayoutParams(layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dimensions must be read before setupFrameLayout, which sizes the frame from them.
        setWidthAndHeight();
        age = preferences.getInt("pref_age", 0);

        // share, copy, saveAsset and print are required bindings, so their labels can be bolded
        // without null checks.
        makeLabelFontBold();
        if (isBestOfView != null) {
            if (asset != null && asset.getIsBestOf()) {
                isBestOfView.setVisibility(View.VISIBLE);
            } else {
                isBestOfView.setVisibility(View.GONE);
            }
        }

        // Inside a swipe-up list, the poster layout and page badge are used and all menu controls
        // are hidden; position 3 with page numbers on shows "#3". Otherwise the menus are wired
        // and likes are fetched.
        if (withinSwipeUp) {
            setupFrameLayout();
            swipeBadge.setVisibility(swipeUpPosition > 0 && displayPageNumber ? View.VISIBLE : View.GONE);
            swipeBadgeText.setText("#" + swipeUpPosition);
            hideAllMenuControls();
        } else {
            setupMenus();
            if (swipeBadge != null) {
                swipeBadge.setVisibility(View.GONE);
            }
            refreshLikes();
        }
        if (asset != null) {
            Log.d(TAG, "onViewCreated: asset url: " + asset.getUrl());
            Log.d(TAG, "onViewCreated: share link: " + asset.getShareLink());
            Log.d(TAG, "onViewCreated: real share link: " + asset.getRealShareUrl());
        }
        // viewImage and the ad placeholder step run last, after the controls above are set up.
        if (_isFirst) {
            viewImage();
        }

        if (isAdPlaceHolder) {
            showProgressForAdPlaceholder();
        }
    }

    public void setPosterTitle(String title) {
        if (swipeUpPosterTitle != null) {
            swipeUpPosterTitle.setVisibility(View.VISIBLE);
            swipeUpPosterTitle.setText(title);
        }
    }


    public void viewImage() {
    }

    public void leavingFragment() {
    }

    public void showingFragment(boolean isVideoAd) {
    }

    @Override
    public void applyTheme(boolean touch) {
        super.applyTheme(touch);
    }

    /**
     * Expects a BaseActivity host; a fragment with no activity is skipped.
     */
    protected void setSystemUIVisibility() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.setSystemUiVisibility();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open share menu and is consumed. Only with the menu closed does the
        // base class handle it.
        if (isShareMenuOpen) {
            if (shareMenu != null) {
                shareMenu.close(true);
            }
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void makeLabelFontBold() {
        Decorator.decorateBold(share.getLabelView());
        Decorator.decorateBold(copy.getLabelView());
        Decorator.decorateBold(saveAsset.getLabelView());
        Decorator.decorateBold(print.getLabelView());
    }

    protected void openShareMenu() {
        // The promo text appears only when the asset has one and the view is bound. The tracking
        // call reads the asset unguarded, so the asset must be set.
        if (asset.getPromoMessage() != null && promoMessage != null) {
            promoMessage.setText(asset.getPromoMessage());
            promoMessage.setVisibility(View.VISIBLE);
        }
        isShareMenuOpen = true;
        if (shareMenu != null) {
            shareMenu.getMenuIconView().setImageResource(R.drawable.icn_share_close);
            Decorator.selectedTheme.applyTo(shareMenu.getMenuIconView());
        }

        DMOTracker.INSTANCE.gameEventWithMessage("share_open", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
    }

    protected void closeShareMenu() {

        //When menu is closed the promo message also should be gone for it to come back when the menu
        //is pulled up
        if (asset != null && asset.getPromoMessage() != null && promoMessage != null) {
            promoMessage.setVisibility(View.INVISIBLE);
        }

        isShareMenuOpen = false;
        if (shareMenu != null) {
            shareMenu.setClickable(false);
            // The icon of the closed menu depends on age: under 13 shows the save icon, matching
            // setupMenus, where share and print are hidden for that group.
            if (age < 13) {
                shareMenu.getMenuIconView().setImageResource(R.drawable.icn_save);
            } else {
                shareMenu.getMenuIconView().setImageResource(R.drawable.ic_share);
            }

            // Clears the theme tint that openShareMenu applied to the icon.
            shareMenu.getMenuIconView().setColorFilter(null);

            // The fun icon and heart come back only in a MainActivity host, mirroring startOpen,
            // which hid them.
            if (getContentActivity() != null) {
                getContentActivity().setFunIconVisibility(true);
                setHeartVisibility(true);
            }

            DMOTracker.INSTANCE.gameEventWithMessage("share_close", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
        }
    }

    @Nullable
    protected MainActivity getContentActivity() {
        // Null when any other activity hosts the fragment, so callers check before using
        // MainActivity features.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    private void removeMenuListeners() {
        if (saveAsset != null) {
            saveAsset.setOnClickListener(null);
        }
        if (share != null) {
            share.setOnClickListener(null);
        }
        if (copy != null) {
            copy.setOnClickListener(null);
        }
        if (print != null) {
            print.setOnClickListener(null);
        }
        if (heart != null) {
            heart.setOnClickListener(null);
        }
    }

    /**
     * Visibility is set in layers, and later steps override earlier ones. Each bound control is
     * first shown with its listener. Then print is limited to JPEG assets on KitKat or newer,
     * share and copy are dropped for a null asset or a non-JPEG asset without a real share URL,
     * and under-13 users lose share and print. Example: an adult viewing a VIDEO asset with an
     * empty share URL keeps only save.
     */
    public void setupMenus() {
        if (shareMenu != null && showShareAndHeart) {
            shareMenu.setVisibility(View.VISIBLE);
            shareMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened) {
                        openShareMenu();
                    } else {
                        closeShareMenu();
                    }
                }

                @Override
                public void startOpen(boolean click) {
                    // Runs as the menu starts opening. It hides the fun icon, heart and best-of
                    // container, and it sets the open flag before onMenuToggle does.
                    isShareMenuOpen = true;
                    if (shareMenu != null) {
                        shareMenu.setClickable(true);
                    }
                    if (getContentActivity() != null) {
                        getContentActivity().setFunIconVisibility(false);
                        setHeartVisibility(false);
                        setBestOfVisibility(false);
                    }
                }

                @Override
                public void startClose(boolean click) {
                    isShareMenuOpen = false;
                }

            });
        }

        if (share != null) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShare();
                }
            });
        }

        if (saveAsset != null) {
            saveAsset.setVisibility(View.VISIBLE);
            saveAsset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveImage();
                }
            });
        }

        if (copy != null) {
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCopy();
                }
            });
        }

        if (print != null) {
            print.setVisibility(View.VISIBLE);
            print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrint();
                }
            });
        }

        if (heart != null && showShareAndHeart) {
            heart.setVisibility(View.VISIBLE);
            heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeart();
                }
            });

        } else {
            heart.setVisibility(View.GONE);
        }

        if (asset != null &&
                asset.getType().equals(Asset.JPEG) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            print.setVisibility(View.VISIBLE);
        } else {
            print.setVisibility(View.GONE);
        }

        if (asset == null ||
                !asset.getType().equals(Asset.JPEG) && (asset.getRealShareUrl() == null || asset.getRealShareUrl().isEmpty())) {
            share.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
        }

        if (age < 13) {
            shareMenu.getMenuIconView().setImageResource(R.drawable.icn_save);
            share.setVisibility(View.GONE);
            print.setVisibility(View.GONE);
        }

        // In favourites, or with sharing off, the count is INVISIBLE, so it keeps its space; the
        // inner glyph switches to the unfavourite image in favourites.
        likes.setVisibility(!isWithinFavourites() && showShareAndHeart ? View.VISIBLE : View.INVISIBLE);
        heartBackground.setVisibility(View.VISIBLE);

        if (isWithinFavourites()) {
            heartInside.setVisibility(View.GONE);
            unfavoriteInside.setVisibility(View.VISIBLE);
        } else {
            heartInside.setVisibility(View.VISIBLE);
            unfavoriteInside.setVisibility(View.GONE);
        }

        setHeartAndLikesState(isWithinFavourites());

        if (showShareAndHeart) {
            shareMenu.forceHide();
        } else {
            shareMenu.setVisibility(View.GONE);
        }
    }

    private void setLikesVisible() {
        likes.setVisibility(isWithinFavourites() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * There are three states: the favourites screen shows the unfavourite background, a stored
     * favourite shows the active heart, and anything else shows the outline. The middle case
     * queries the content resolver on each call.
     */
    void setHeartAndLikesState(boolean withinFavorites) {
        if (withinFavorites) {
            heartBackground.setImageResource(R.drawable.icn_unfavorite_bg);
        } else if (isFavourited()) {
            heartBackground.setImageResource(R.drawable.icn_heart_bg_active);
        } else {
            heartBackground.setImageResource(R.drawable.icn_heart_outline);
        }
    }

    void onSaveImage() {
        saveImage(SHARE_NONE);
    }

    /**
     * Only runs once storage permission is granted. Share and print download getDownloadUrl; a
     * plain save swaps in the mp4 URL for videos and the display URL for everything else.
     */
    private void saveImage(final int share) {
        if (Util.isStoragePermissionGranted(getActivity(), true)) {
            final DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            String downloadUrl = asset.getDownloadUrl();
            if (share == SHARE_NONE) {
                if (Asset.VIDEO.equals(asset.getType())) {
                    downloadUrl = asset.getMp4Url();
                } else {
                    downloadUrl = asset.getUrl();
                }
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDescription(asset.getDescription())
                    .setTitle(asset.getTitle());

            // The file name is the title plus an extension: ".gif" for share or print when a GIF
            // URL exists, otherwise ".jpg" for JPEG, ".mp4" for video, and none for other types.
            // Sharing a JPEG titled Cat that has a GIF URL saves Cat.gif.
            String assetName = asset.getTitle();

            if ((share != SHARE_NONE && (asset.getGifUrl() != null && !asset.getGifUrl().isEmpty()))) {
                assetName += ".gif";
            } else if (Asset.JPEG.equals(asset.getType())) {
                assetName += ".jpg";
            } else if (Asset.VIDEO.equals(asset.getType())) {
                assetName += ".mp4";
            }
            try {
                request.setDestinationInExternalPublicDir(AndroidApplication.getDownloadFolder(), assetName);
                request.setVisibleInDownloadsUi(true);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                // enqueue returns the id that the receiver compares against every completion
                // broadcast.
                final long downloadReference = downloadManager.enqueue(request);

                if (share == SHARE_NONE) {
                    showToastMessage(getActivity().getString(R.string.start_download));
                } else {
                    showToastMessage(getActivity().getString(R.string.start_sharing));
                }
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // Only one completion receiver is registered at a time. A newer request
                // unregisters the previous receiver, so an earlier download's completion is no
                // longer acted on.
                if (downloadCompleteReceiver != null) {
                    getActivity().unregisterReceiver(downloadCompleteReceiver);
                    downloadCompleteReceiver = null;
                }
                downloadCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (downloadReference == downloadId) {
                            validDownload(downloadReference, downloadManager, share);
                        }
                    }
                };
                getActivity().registerReceiver(downloadCompleteReceiver, intentFilter);

            } catch (IllegalStateException e) {
                showToastMessage(AndroidApplication.getDownloadFolder() + getActivity().getString(R.string.download_directory_error));
            } catch (IllegalArgumentException ex) {
                if (ex.getMessage().contains(getActivity().getString(R.string.unknow_url))) {
                    showToastMessage(getActivity().getString(R.string.enable_download_manager));
                }
            } catch (NullPointerException np) {
                // ignored
            }

            DMOTracker.INSTANCE.gameEventWithMessage("share/save", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
        }
    }

    /**
     * Copies the real share URL as plain text, using the URL as the clip label too. The copy then
     * counts toward the rating prompt, which shows only in a MainActivity host.
     */
    void onCopy() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String shareUrl = asset.getRealShareUrl();
        Log.d(TAG, "Copying: " + shareUrl);
        ClipData clip = ClipData.newPlainText(shareUrl, shareUrl);
        clipboard.setPrimaryClip(clip);
        if (Asset.JPEG.equals(asset.getType())) {
            showToastMessage(getActivity().getString(R.string.copy_image_message));
        } else {
            showToastMessage(getActivity().getString(R.string.copy_video_message));
        }
        ratingsHelper.incrementCopyCount();
        MainActivity contentActivity = getContentActivity();

        if (contentActivity != null && ratingsHelper.shouldShowRating()) {
            contentActivity.showRatingDialog();
        }

        DMOTracker.INSTANCE.gameEventWithMessage("share/copy", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());
    }

    void onShare() {
        // Non-JPEG assets without a GIF are shared as a text link. JPEGs and anything with a GIF
        // are downloaded first and shared as a file once validDownload sees the completion.
        if (!asset.getType().equals(Asset.JPEG) && !asset.hasGifUrl()) {
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setText(asset.getRealShareUrl())
                    .getIntent();
            startActivity(Intent.createChooser(shareIntent, ""));
        } else {
            saveImage(SHARE_INTENT);
        }

        DMOTracker.INSTANCE.gameEventWithMessage("share/more", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()), getEventMessage());

    }

    void onPrint() {
        saveImage(SHARE_PRINT);
    }

    /**
     * Subclass hook that receives the absolute path of the downloaded file; it does nothing here.
     */
    protected void print(String imageName) {

    }

    /**
     * Returns true only when the download's row is found with a successful status. It returns
     * false at once when the fragment is no longer attached.
     */
    private boolean validDownload(long downloadReference, DownloadManager downloadManager, int share) {
        Log.d(TAG, "Checking download status for id: " + downloadReference);
        boolean success = false;
        if (getActivity() == null || isDetached() || isRemoving()) {
            return false; //no need to check the download result if fragment wasn't added to the activity
        }

        // Unregistering before reading the result means the receiver handles at most one
        // completion.
        if (downloadCompleteReceiver != null) {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }

        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        myDownloadQuery.setFilterById(downloadReference);
        Cursor cursor = downloadManager.query(myDownloadQuery);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String imageName = null;
                // The local URI is turned into an absolute path. When the column is null,
                // imageName stays null and the follow-up action receives null.
                String downloadFileLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (downloadFileLocalUri != null) {
                    File mFile = new File(Uri.parse(downloadFileLocalUri).getPath());
                    imageName = mFile.getAbsolutePath();
                }

                Log.d(TAG, "Download success:" + imageName);
                if (share == SHARE_INTENT) {
                    shareToIntent(imageName);
                } else if (share == SHARE_PRINT) {
                    // Print and save each bump their own counter; only the save path may show the
                    // rating dialog.
                    ratingsHelper.incrementPrintCount();
                    print(imageName);
                } else {
                    ratingsHelper.incrementSaveCount();
                    MainActivity contentActivity = getContentActivity();
                    if (contentActivity != null && ratingsHelper.shouldShowRating()) {
                        contentActivity.showRatingDialog();
                    }
                    showDownloadCompleteAction(imageName);
                }
                success = true;
            } else {
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);
                Log.d(TAG, "Download not correct, status [" + status + "] reason [" + reason + "]");
            }
        }
        cursor.close();
        return success;
    }

    private void shareToIntent(String imageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageName));
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private void showDownloadCompleteAction(final String imageName) {
        if (!isDetached() && !isRemoving() && fragment != null) {
            final boolean isVideo = imageName.endsWith(".mp4");
            Snackbar snackbar = Snackbar
                    .make(fragment, imageName + "download complete", Snackbar.LENGTH_LONG)
                    .setAction("Open", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Snackbar action can fire after the fragment has left, so it
                            // checks attachment again.
                            if (getActivity() == null || isDetached() || isRemoving()) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Uri imageUrl = Uri.parse("file://" + imageName);
                            intent.setDataAndType(imageUrl, isVideo ? "video/*" : "image/*");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });

            snackbar.show();
        }
    }

    public void pageSelected(int n) {
        // Selecting a page closes its open menu, logs a page view, and reloads likes outside
        // swipe-up lists.
        if (isShareMenuOpen && shareMenu != null) {
            shareMenu.close(true);
        }
        if (asset != null) {
            DMOTracker.INSTANCE.page(DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()));

            if (!withinSwipeUp) {
                refreshLikes();
            }
        }
        setSystemUIVisibility();
    }

    /**
     * Likes come from an endpoint chosen by type: LIST uses swipelists, VIDEO uses videos, and
     * everything else uses images. Favourites never fetch likes, and the asset must be non-null.
     */
    protected void refreshLikes() {
        if (!isWithinFavourites()) {
            if (Asset.LIST.equals(asset.getType())) {
                getLikes("swipelists", asset.getId());
            } else if (Asset.VIDEO.equals(asset.getType())) {
                getLikes("videos", asset.getId());
            } else {
                getLikes("images", asset.getId());
            }
        }
    }

    public void pageUnselected(int n) {
        if (isShareMenuOpen && shareMenu != null) {
            shareMenu.close(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver and the like request are released along with the view, since both would
        // otherwise update views that no longer exist.
        if (downloadCompleteReceiver != null) {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Stores the asset as JSON under its id, with the edit date set to now. It then tells the
     * host, pulses the count and marks the heart active; the shown count grows by one only if a
     * count was already loaded.
     */
    private void favorite() {
        ContentValues favValues = new ContentValues();
        asset.setEditDate(new Date());
        favValues.put("id", asset.getId());
        favValues.put("data", gson.toJson(asset));
        getActivity().getContentResolver().insert(FunContract.FavoriteEntry.CONTENT_URI, favValues);

        contentFragmentCallback.onLikeData(buildLikeData());

        Animation pulse = AnimationUtils.loadAnimation(getActivity(),
                R.anim.heart_pulse_small);
        likes.startAnimation(pulse);

        heartBackground.setImageResource(R.drawable.icn_heart_bg_active);
        onIncreaseLikes();
        DMOTracker.INSTANCE.gameEvent("tap_heart", DMOTracker.EventTracking.generateAssetContext(DMOTracker.EventTracking.assetTypeToContentType(asset.getType(), asset.getVideoType()), asset.getTitle()), DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()));
    }

    /**
     * Subclasses describe their asset for the host's onLikeData callback.
     */
    protected abstract LikeData buildLikeData();

    public void removeFavorite() {
        getActivity().getContentResolver().delete(FunContract.FavoriteEntry.CONTENT_URI,
                "id = ?",
                new String[]{asset.getId()});
    }

    /**
     * A null cursor counts as favourited; otherwise any matching row means the asset is a
     * favourite. The cursor is closed on both non-null paths.
     */
    private boolean isFavourited() {
        boolean state;

        Cursor favoriteCursor = getActivity().getContentResolver().query(
                FunContract.FavoriteEntry.CONTENT_URI,
                new String[]{"id"},
                "id = ?",
                new String[]{asset.getId()},
                null);

        if (favoriteCursor == null) {
            state = true;
        } else if (favoriteCursor.moveToFirst()) {
            favoriteCursor.close();
            state = true;
        } else {
            favoriteCursor.close();
            state = false;
        }

        return state;
    }

    /**
     * Returns whether the asset was already a favourite. When it was not, it is favourited as a
     * side effect and false is returned.
     */
    public boolean checkFavorite() {
        boolean state;

        if (isFavourited()) {
            state = true;
        } else {
            favorite();
            state = false;
        }

        return state;
    }

    public void delayedNav(String key) {
        DMOTracker.INSTANCE.delayedNav(key, DMOTracker.generateAssetPage(asset.getId(), asset.getCategory()));
    }

    /**
     * Based on the stored pixel size, which onConfigurationChanged refreshes, so the tag follows
     * rotation.
     */
    protected String getEventMessage() {
        return Util.isPortrait(screenWidth, screenHeight)
                ? "portrait"
                : "landscape";
    }

    protected int getDuration() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWidthAndHeight();
    }

    public boolean isShareMenuIsOpen() {
        return false;
    }

    /**
     * A request to show does nothing while the fragment back stack has entries. hideHeart or
     * sharing off forces both the heart and the count to GONE, and showing the heart restores the
     * count with favourites' invisibility rule.
     */
    public void setHeartVisibility(boolean heartVisible) {
        if (heart != null) {
            if (!hideHeart && showShareAndHeart) {
                if (heartVisible) {
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        heart.setVisibility(View.VISIBLE);
                        setLikesVisible();
                    }
                } else {
                    heart.setVisibility(View.GONE);
                    likes.setVisibility(View.GONE);
                }
            } else {
                heart.setVisibility(View.GONE);
                likes.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows or hides the best-of container.
     */
    public void setBestOfVisibility(boolean bestOfVisible) {
        if (bestofContainerView != null) {
            if (bestOfVisible) {
                bestofContainerView.setVisibility(View.VISIBLE);
            } else {
                bestofContainerView.setVisibility(View.GONE);
            }
        }
    }

    public void setShareMenuVisibility(boolean shareMenuVisible) {
        if (shareMenu != null) {
            if (shareMenuVisible) {
                shareMenu.setVisibility(View.VISIBLE);
            } else {
                shareMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when detached. Otherwise it is true for the favourites category, or inside
     * SingleContentActivity, which is treated the same way.
     */
    protected boolean isWithinFavourites() {
        return getActivity() != null && (categoryKeyName.equals(getActivity().getString(R.string.category_favorites)) || getActivity() instanceof SingleContentActivity);
    }

    /**
     * Favourite handling is left to the host; with only the no-op callback, a tap does nothing.
     */
    void onHeart() {
        contentFragmentCallback.onHeartClicked(heart, categoryKeyName);
    }

    public void onAdCompleted() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + " ,resultCode " + resultCode);
    }

    private void getLikes(final String objectId) {
        // The request runs on the io scheduler and delivers on the main thread. The count for this
        // exact object id is stored and shown, and errors go to NetworkErrorFactory.
        subscription = apiAdapter.getLikes(AndroidApplication.getCellophaneHeader(), objectId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Likes>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        NetworkErrorFactory.handleNetworkError(e, getActivity(), TAG, "load likes");
                    }

                    @Override
                    public void onNext(Likes likes) {
                        if (likes != null) {
                            likeCount = likes.getLikes(objectId);
                            onUpdateLikes(likeCount);
                        }
                    }
                });
    }

    protected void getLikes(String mediaType, String assetId) {
        String objectId = "microcontent://" + mediaType + "/" + assetId;
        getLikes(objectId);
    }

    private String getLikesString(Integer likes) {
        // Uses US grouping whatever the device locale, so 12345 gives "12,345"; null gives empty
        // text.
        return likes == null ? "" : NumberFormat.getNumberInstance(Locale.US).format(likes);
    }

    private void onUpdateLikes(Integer likes) {
        // Skipped when the fragment has no view, so a late response does not touch released views.
        if (getView() != null) {
            String likeString = getLikesString(likes);
            this.likes.setText(likeString);

            Animation pulse = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.heart_pulse);
            this.likes.startAnimation(pulse);
        }
    }

    private void onIncreaseLikes() {
        // A loaded count of 41 becomes 42 and is shown with a pulse; with no count loaded, nothing
        // changes.
        if (likeCount != null) {
            likeCount++;
            onUpdateLikes(likeCount);
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach; the no-op instance stands in
     * otherwise.
     */
    public interface ContentFragmentCallback {
        void onHeartClicked(View heartImageView, String categoryKeyName);

        void onLikeData(LikeData likeData);
    }
}
