/*
 * Shows the themes offered by the CMS as a grid and lets the user pick one. A tap rebuilds the
 * app's selected theme, stores its key and JSON in preferences, and reapplies the theme. When
 * started with the startup extra, the screen first downloads CMS data on a background thread
 * behind a pulsing progress overlay and shows a Next button that goes to the main screen.
 * Otherwise it lists the themes from CMS data already held. The adapter is built only in
 * displayThemes, and the request subscription is released in onDestroy.
 */
package com.evtetec.fun.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.CMS;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.AvailableTheme;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseThemeActivity extends PureActivity {
    /**
     * Used as the log tag and passed to the network error handler.
     */
    private static final String TAG = "ChooseThemeActivity";
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_theme)
    View progress;
    @BindView(R.id.theme_action_bar)
    View actionBar;
    @BindView(R.id.progress_text_view)
    TextView progressTextView;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.error_layout)
    View errorLayout;
    /**
     * Stays null until displayThemes runs, which in startup mode is after the CMS response
     * arrives. Clicks come only from cells this adapter creates, so the listener never sees it
     * null.
     */
    AvailableThemeAdapter adapter;
    /**
     * Set only in startup mode. onDestroy unsubscribes it so no callback touches views after the
     * activity is gone.
     */
    protected Subscription subscription;
    /**
     * Boolean intent extra. When true the screen runs the download-and-Next flow; when absent it
     * reads as false.
     */
    public static final String IN_STARTUP_EXTRA = "instartup";
    /**
     * Non-null only between showProgress and hideProgress.
     */
    private ObjectAnimator progressAnimator;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_choosetheme;
    }

    /**
     * Shared listener set on each cell's root view, which is why getChildViewHolder can resolve
     * the holder from v.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AvailableThemeViewHolder availableThemeViewHolder = (AvailableThemeViewHolder) recyclerView.getChildViewHolder(v);
            AvailableTheme availableTheme = availableThemeViewHolder.getAvailableTheme();
            // The active flags are re-marked and the grid redrawn to show the new selection.
            adapter.setThemeKey(availableTheme.getKey());
            // The index is only used in the log line.
            int index = recyclerView.getChildAdapterPosition(v);
            Log.d(TAG, "Selected: " + availableTheme.getKey() + " , index " + index);
            DMOTracker.INSTANCE.delayedNav("theme_select", "menu/settings/theme");
            // Order matters here. The app rebuilds its selected theme from the key, then
            // Decorator.selectedTheme reads it back, so decoration, the sound prefetch and the
            // saved JSON all use the new theme.
            AndroidApplication.getCurrent().buildSelectedTheme(availableTheme.getKey());
            Decorator.selectedTheme = AndroidApplication.getCurrent().getSelectedTheme();
            MainActivity mainActivity = AndroidApplication.getMainActivity();
            // The main activity may be null, and then the sound prefetch is skipped.
            if (mainActivity != null) {
                mainActivity.prefetchCategorySounds();
            }
            // Key and JSON are written in one edit; apply() commits asynchronously.
            String json = gson.toJson(Decorator.selectedTheme);
            preferences.edit().putString("theme_key", availableTheme.getKey())
                    .putString("theme_json", json).apply();
            applyTheme();
        }
    };

    protected void showProgress() {
        progress.setVisibility(View.VISIBLE);
        // Decorator.selectedTheme must already be set when the overlay is shown.
        Decorator.selectedTheme.applyBackgroundImageTo(progress);
        // Kept in a field so hideProgress can cancel the pulse.
        progressAnimator = Util.pulseAnimator(progressTextView);
        progressAnimator.start();

    }

    protected void hideProgress() {
        progress.setVisibility(View.GONE);
        // After the first call the animator is null, so a repeat call only hides the view again.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null outside startup mode, so there is nothing to release then.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toolbarTitle.setText(getString(R.string.choosetheme_title));
        DMOTracker.INSTANCE.page("menu/settings/theme");
        recyclerView.setHasFixedSize(true);
        // Column count comes from an integer resource, so it can differ by device configuration.
        int columns = getResources().getInteger(R.integer.theme_columns);
        GridLayoutManager glm = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(glm);

        if (getIntent().getBooleanExtra(IN_STARTUP_EXTRA, false)) {
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigator.navigateToMain(ChooseThemeActivity.this);
                }
            });
            showProgress();

            // Requests the CMS payload using the app's header and country endpoint. The raw body
            // is handed to the CMS object in onNext.
            Observable<ResponseBody> observable = apiAdapter.getProductionCms(AndroidApplication.getCellophaneHeader(),
                    AndroidApplication.getCountryEndPoint());
            // The request runs on the io scheduler. Callbacks are moved to the main thread because
            // they touch views.
            subscription = observable.subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onCompleted() {
                    // The overlay stays up through onNext and is removed only here or in onError.
                    hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the error is reported, the overlay hidden and the error layout
                    // shown. The themes are never listed, but Next stays visible.
                    NetworkErrorFactory.handleNetworkError(e, ChooseThemeActivity.this, TAG, "load themes");
                    hideProgress();
                    errorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // The CMS must be filled before displayThemes reads its theme map. Each onNext
                    // builds a fresh adapter.
                    AndroidApplication.getCMS().setCmsResponse(responseBody, gson);
                    displayThemes();
                }
            });
        } else {
            displayThemes();
        }
    }

    private void displayThemes() {
        actionBar.setVisibility(View.VISIBLE);
        // Read from the app so the active mark matches the theme currently in use.
        String selectedThemeKey = AndroidApplication.getCurrent().getSelectedThemeKey();
        // Every call replaces any previous adapter.
        adapter = new AvailableThemeAdapter(this, AndroidApplication.getCMS(), selectedThemeKey, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds a list of themes built once from the CMS map. themeKey records which one is active,
     * and each entry carries its own active flag.
     */
    public class AvailableThemeAdapter extends RecyclerView.Adapter<AvailableThemeViewHolder> {
        Context context;
        ArrayList<AvailableTheme> availableThemes;
        View.OnClickListener itemClickListener;
        String themeKey;

        public AvailableThemeAdapter(Context context, CMS cms, String selectedThemeKey, View.OnClickListener itemClickListener) {
            this.context = context;
            availableThemes = new ArrayList<>();
            themeKey = selectedThemeKey;

            // Grid order follows the map's iteration order.
            Map<String, ThemeCMSItem> cmsThemes = cms.getAvailableThemes();
            for (ThemeCMSItem item : cmsThemes.values()) {
                AvailableTheme availableTheme = AvailableTheme.buildFrom(context,item);
                // For example, with a null selectedThemeKey, equals returns false for every theme,
                // so none is marked active.
                availableTheme.setIsActive(availableTheme.getKey().equals(themeKey));
                availableThemes.add(availableTheme);
            }
            this.itemClickListener = itemClickListener;
        }

        @Override
        public AvailableThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets the RecyclerView attach the cell itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_availabletheme, parent, false);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)view;
                // Decoration runs once per created cell, not on every rebind.
                Decorator.decorateChildViews(viewGroup);
            }
            // The listener goes on the root view, matching what getChildViewHolder expects in the
            // click handler.
            view.setOnClickListener(itemClickListener);
            return new AvailableThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AvailableThemeViewHolder holder, int position) {
            // A position past the list leaves the holder as it was.
            if (position < availableThemes.size()) {
                AvailableTheme availableTheme = availableThemes.get(position);
                holder.bind(availableTheme, position);
            }
        }

        @Override
        public int getItemCount() {
            // availableThemes is assigned in the constructor, so this is normally just its size.
            return availableThemes == null ? 0 : availableThemes.size();
        }

        /**
         * Flags are updated in place. For example, with themes A, B and C, setting key B marks B
         * active and A and C inactive, then redraws all cells.
         */
        public void setThemeKey(String themeKey) {
            this.themeKey = themeKey;
            for (AvailableTheme availableTheme : availableThemes) {
                availableTheme.setIsActive(availableTheme.getKey().equals(themeKey));
            }
            notifyDataSetChanged();
        }
    }

    public class AvailableThemeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container)
        View container;

        @BindView(R.id.title)
        TextView titleTextView;

        @BindView(R.id.is_active)
        TextView isActiveText;

        @BindView(R.id.dark_background_image)
        ImageView darkBackgroundImage;
        @BindView(R.id.dark_foreground_image)
        ImageView darkForegroundImage;
        @BindView(R.id.heart_background_image)
        ImageView heartBackgroundImage;
        @BindView(R.id.heart_foreground_image)
        ImageView heartForegroundImage;

        private AvailableTheme availableTheme;

        public AvailableThemeViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the holder binder above.
            ButterKnife.bind(this, itemView);
        }

        public void bind(AvailableTheme availableTheme, int position) {
            this.availableTheme = availableTheme;
            titleTextView.setText(availableTheme.getTitle());
            darkBackgroundImage.setColorFilter(availableTheme.getDarkModeBackgroundColor());
            darkForegroundImage.setColorFilter(availableTheme.getDarkModeForegroundColor());
            heartBackgroundImage.setColorFilter(availableTheme.getHeartBackgroundColor());
            heartForegroundImage.setColorFilter(availableTheme.getHeartForegroundColor());

            // Inactive cells get empty text so a recycled holder does not keep an earlier "active"
            // label.
            isActiveText.setText(availableTheme.getIsActive() ? getString(R.string.is_Active) : "");

            // The border is set in both cases for the same recycling reason.
            container.setBackgroundResource(availableTheme.getIsActive() ? R.drawable.theme_border_selected : R.drawable.theme_border);
        }

        public AvailableTheme getAvailableTheme() {
            return availableTheme;
        }
    }

    /**
     * Runs the base theme application, then themeApplied.
     */
    protected void applyTheme() {
        super.applyTheme();
        themeApplied();
    }

    @Override
    public void onBackPressed() {
        // The navigation event is recorded before super finishes the activity.
        DMOTracker.INSTANCE.delayedNav("back", "menu/settings/theme");
        super.onBackPressed();
    }
}
