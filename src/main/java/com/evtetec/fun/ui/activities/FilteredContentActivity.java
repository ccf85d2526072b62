/*
 * Shows the assets of one category in the pager inherited from MainActivity, or the user's saved
 * favorites when the category name equals the localized favorites string. onPostCreate sets the
 * category name and key from intent extras. loadData then either reads favorites from the content
 * provider and passes them to initViewPager, or requests the category's stack over the network and
 * hands it to processStack, which queues further page offsets. The icon URL lives in categoryUrl,
 * is replaced by a theme override image when one exists, and is reloaded after theme changes. In
 * favorites mode the heart button confirms, removes the current favorite and rebuilds the adapter.
 */
package com.evtetec.fun.ui.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.Stack;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.adapters.AssetPagerAdapter;
import com.evtetec.fun.ui.fragments.ContentFragment;
import com.evtetec.fun.ui.models.Asset;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.disneymobile.mocha.support.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Main purpose of {@link FilteredContentActivity} is to display a particular category's content
 */

public class FilteredContentActivity extends MainActivity {
    private static final String TAG = FilteredContentActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onPostCreate: the name selects the stream and favorites mode, and
     * the key is passed to the adapter.
     */
    public static final String INTENT_CATEGORY_KEY = "CategoryKey";
    public static final String INTENT_CATEGORY_NAME = "CategoryName";
    /**
     * Bounce length in milliseconds for the category icon after a network load; the favorites path
     * uses 1500 instead.
     */
    private static final int BOUNCE_ANIMATION_DURATION = 500;
    private String categoryName;
    private String categoryKey;

    /**
     * noFav and heartInActivity are shown only for an empty favorites list and hidden once assets
     * reach the adapter.
     */
    @BindView(R.id.no_fav_container) View noFav;
    @BindView(R.id.heart) View heartInActivity;
    @BindView(R.id.heart_background) ImageView heartBackground;
    @BindView(R.id.heart_inside) ImageView heartInside;
    @BindView(R.id.unfavorite_inside) ImageView unfavoriteInside;

    /**
     * When non-null, a pulse is already running, so initViewPager does not start a second one.
     */
    private ObjectAnimator pulseAnimator;
    /**
     * Icon URL of the current category, taken from the fetched stack or from a theme override
     * image, and returned by getCategoryUrl.
     */
    private String categoryUrl;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onPostCreate so these fields are already set when the
        // parent's post-create work runs.
        categoryName = getIntent().getStringExtra(INTENT_CATEGORY_NAME);
        categoryKey = getIntent().getStringExtra(INTENT_CATEGORY_KEY);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_filteredcontent;
    }

    @Override
    protected void pauseParentAdapter() {
        Log.d("FilteredContentActivity", "pauseParentAdapter");
        // The main activity's adapter is paused only when one is registered; this activity is
        // registered with the application either way.
        MainActivity mainActivity = AndroidApplication.getMainActivity();
        if (mainActivity != null) {
            mainActivity.pauseAdapter();
        }
        AndroidApplication.setFilteredContentActivity(this);
    }

    @Override
    protected void clearActivity() {
        // do nothing
    }

    @Override
    protected void clearAllActivityStack() {
        // do nothing
    }

    @Override
    protected void startLocalNotificationTimer() {
        // do nothing
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the animator lets initViewPager start a new pulse when the empty favorites are
        // shown again.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    protected void DMOTrackLoading() {
        // do nothing
    }

    @Override
    protected void registerScreenActionReceiver() {
        // do nothing
    }

    @Override
    protected void unregisterScreenActionReceiver() {
        // do nothing
    }

    void updateFunIcon() {
        CMS cms = AndroidApplication.getCMS();
        // With no stream for the name nothing loads; with no override image the existing
        // categoryUrl, possibly null, is loaded again at 50dp square.
        Stack s = cms.getCategoryStream(categoryName);
        if (s != null) {
            SelectedTheme.CategoryOverride override = Decorator.selectedTheme.getCategoryOverride(s.getMcKeyName());
            if (override != null && !StringUtil.isNullOrEmpty(override.image)) {
                categoryUrl = override.image;
            }
            AndroidApplication.getPicasso().load(categoryUrl)
                    .resize(Util.dip2px(this, 50), Util.dip2px(this, 50))
                    .centerInside()
                    .into(funIcon);
        }
    }

    @Override
    protected void loadData() {
        showProgress();
        // Favorites come from local storage, so no request is made and the list opens at the first
        // page.
        if (isFavorites()) {
            loadFavorites(0);
            CMS cms = AndroidApplication.getCMS();
            Stack s = cms.getCategoryFavoritesStream();
            // The favorites icon is loaded and bounced only when the favorites stream has an icon
            // URL, and an override image takes precedence.
            if (s != null && s.getCategoryImage() != null&& s.getCategoryImage().getIconUrl() != null) {
                String url = s.getCategoryImage().getIconUrl();
                SelectedTheme.CategoryOverride override = Decorator.selectedTheme.getCategoryOverride(s.getMcKeyName());
                if (override != null && !StringUtil.isNullOrEmpty(override.image)) {
                    url = override.image;
                }
                AndroidApplication.getPicasso().load(url)
                        .resize(Util.dip2px(this, 50), Util.dip2px(this, 50))
                        .centerInside()
                        .into(funIcon);
                Util.bounceAnimator(funIcon, 1500, Util.BounceDirection.up).start();
            }
        } else {
            CMS cms = AndroidApplication.getCMS();
            Stack s = cms.getCategoryStream(categoryName);
            if (s != null) {
                // The stream's mod identifies the stack to request; the first page asks for offset
                // 0 and 30 items, with the call on the IO scheduler and the callbacks on the main
                // thread.
                mod = s.getMod();
                subscription = apiAdapter.getProductionStack(
                        AndroidApplication.getCellophaneHeader(),
                        AndroidApplication.getCountryEndPoint(),
                        mod,
                        0,
                        30)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Stack>() {
                            @Override
                            public void onCompleted() {
                                hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The shared handler receives the failure, then the error layout
                                // replaces the progress indicator.
                                NetworkErrorFactory.handleNetworkError(e, FilteredContentActivity.this, TAG, "load Data");

                                hideProgress();
                                showErrorLayout();
                            }

                            @Override
                            public void onNext(Stack s) {
                                processStack(s);
                            }
                        });
            }
        }
    }

    private void processStack(Stack s) {
        // A missing category image gives a null URL unless a theme override supplies one.
        categoryUrl = s.getCategoryImage() != null ? s.getCategoryImage().getIconUrl() : null;
        mod = s.getMod();

        SelectedTheme.CategoryOverride override = Decorator.selectedTheme.getCategoryOverride(s.getMcKeyName());
        if (override != null && !StringUtil.isNullOrEmpty(override.image)) {
            categoryUrl = override.image;
        }
        hideProgress();
        // Each start offset after the first page is queued in steps of 30: with 30 items loaded
        // and a count of 95 the offsets are 30, 60 and 90; if the first page already covers the
        // count, nothing is queued.
        totalCount = s.getCount();
        // indexes to fetch
        int i = s.getItems().size();
        if (fetchStartIndexes == null) {
            fetchStartIndexes = new LinkedList<>();
        }
        for (; i < totalCount; i += 30) {
            fetchStartIndexes.add(i);
        }
        // For shuffled stacks the remaining pages are fetched in random order, using the
        // application's shared Random.
        if (s.isShuffled()) {
            // shuffle the indexes
            Collections.shuffle(fetchStartIndexes, AndroidApplication.getRandom());
        }
        populateAssets(s, false);
        AndroidApplication.getPicasso().load(categoryUrl)
                .resize(Util.dip2px(this, 50), Util.dip2px(this, 50))
                .centerInside()
                .into(funIcon);
        Util.bounceAnimator(funIcon, BOUNCE_ANIMATION_DURATION, Util.BounceDirection.up).start();
        hideErrorLayout();
    }
    
    private boolean isFavorites() {
        // equals with a null name returns false, so a missing extra means a normal category.
        return getString(R.string.favorites).equals(categoryName);
    }
    
    private void loadFavorites(int position) {
        hideProgress();
        assetList = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        // All favorites are queried with the highest _id first, so the most recently added one is
        // on the first page.
        Cursor cursor = cr.query(FunContract.FavoriteEntry.CONTENT_URI,
                null,
                null,
                null,
                "_id DESC");
        
        // A null cursor leaves the list empty, which initViewPager shows as the empty-favorites
        // state.
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each row's data column holds an Asset as JSON and is parsed back with gson.
                String data = cursor.getString(cursor.getColumnIndex("data"));
                assetList.add(gson.fromJson(data, Asset.class));
                cursor.moveToNext();
            }
            cursor.close();
        }
        initViewPager(assetList);
        // A position past the end is clamped by ViewPager: after removing the last of three
        // favorites, index 2 becomes the new last page, 1.
        viewPager.setCurrentItem(position);
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    @Override
    protected void initViewPager(List<Asset> assetList) {
        // An empty list shows the pulsing heart in favorites mode and the generic no-item view
        // otherwise.
        if (assetList.size() == 0) {
            if (isFavorites()) {
                noFav.setVisibility(View.VISIBLE);
                heartInActivity.setVisibility(View.VISIBLE);
                if (pulseAnimator == null) {
                    // Note: We used pulseAnimator here to make sure there is only one heart beating
                    pulseAnimator = Util.pulseAnimatorNoAlphaChange(heartInActivity);
                    pulseAnimator.start();
                }
                // The empty favorites screen is reported as its own page each time it is shown.
                DMOTracker.INSTANCE.page("favorites/empty");
            } else {
                showNoItem();
            }
        } else {
            // With no adapter, a non-empty list is ignored and the empty-state views stay as they
            // are.
            if (adapter != null) {
                heartInActivity.setVisibility(View.GONE);
                noFav.setVisibility(View.GONE);
                hideNoItem();
                if (isFavorites()) {
                    // Favorites use a fixed key name string instead of the intent's category key.
                    adapter.setCategoryKeyName(getString(R.string.category_favorites));
                } else {
                    adapter.setCategoryKeyName(categoryKey);
                }
                adapter.setAssetList(assetList);
            }
        }
    }

    @Override
    protected void showTapHere(int position) {
        // do nothing
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // The icon is refreshed only when the parent flagged a theme change, and themeApplied is
        // called either way.
        if (hasThemeChanged) {
            updateFunIcon();
        }
        themeApplied();
    }

    @Override
    public void onHeartClicked(View heart, String categoryKey) {
        if (isFavorites() && adapter != null) {
            // With an empty favorites pager the parent's heart handling also runs, and the pulse
            // and removal prompt still follow.
            if (adapter.getCount() == 0) {
                super.onHeartClicked(heart, categoryKey);
            }
            Animation heartPulse = AnimationUtils.loadAnimation(this, R.anim.heart_pulse_small);
            heart.startAnimation(heartPulse);

            AlertDialog dialog = new AlertDialog.Builder(FilteredContentActivity.this)
                    .setMessage(R.string.remove_favorites_message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Only a ContentFragment at the current page can remove its
                                    // favorite; for anything else, confirming does nothing.
                                    Fragment fragment = adapter.getRegisteredFragment(viewPager.getCurrentItem());
                                    if (fragment instanceof ContentFragment) {
                                        int currentItem = viewPager.getCurrentItem();
                                        ((ContentFragment) fragment).removeFavorite();
                                        // Replace the adapter and reload the remaining favorites
                                        adapter = new AssetPagerAdapter(getFragmentManager(), FilteredContentActivity.this);
                                        viewPager.setAdapter(adapter);
                                        loadFavorites(currentItem);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface origDialog, int whichButton) {
                                    origDialog.dismiss();
                                }
                            }
                    ).create();
            // The window is non-focusable while shown and is made focusable only after the
            // immersive fullscreen flags are set, so the dialog opens with the status bar hidden.
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    /* hide status bar*/
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog through either button restores the activity's own
                    // system UI flags.
                    setSystemUiVisibility();
                }
            });

        } else {
            // Outside favorites mode, or before an adapter exists, the parent handles the heart.
            super.onHeartClicked(heart, categoryKey);
        }
    }

    @Override
    public void onBackPressed() {
        if (isFavorites()) {
            // In favorites mode, going back is always reported against the favorites/empty page
            // before the parent handles it.
            DMOTracker.INSTANCE.delayedNav("back", "favorites/empty");
        }
        super.onBackPressed();
    }
}
