/*
 * Shows the user's saved memes, selfies and favorites in a three-column grid, with four tab
 * buttons switching which list the adapter shows. onPostCreate adds the spacing decoration and
 * builds the tab list once. Each onResume then rebuilds all four lists from JSON in preferences
 * and from the favorites content provider, creates a fresh adapter and reapplies the last chosen
 * tab. Lists are ordered newest edit date first, and memes without an edit date are appended after
 * the dated ones in both the meme and the all lists. Pending handler messages are cleared in
 * onPause.
 */
package com.evtetec.fun.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnTouch;

import com.evtetec.fun.R;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.database.FunContract;
import com.evtetec.fun.ui.GridSpacingItemDecoration;
import com.evtetec.fun.ui.adapters.MyCreationsAdapter;
import com.evtetec.fun.ui.models.Asset;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCreationsActivity extends PureActivity {
    @BindView(R.id.mylols_all_button)
    ImageButton tabAllButton;
    @BindView(R.id.mylols_memes_button)
    ImageButton tabMemesButton;
    @BindView(R.id.mylols_selfies_button)
    ImageButton tabSelfiesButton;
    @BindView(R.id.mylols_favorites_button)
    ImageButton tabFavoritesButton;
    /**
     * The order of this list matches the CATEGORY constants, because setTabCategory highlights the
     * button whose index equals the category.
     */
    private List<ImageButton> tabButtons;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private static final int CATEGORY_ALL = 0;
    private static final int CATEGORY_MEMES = 1;
    private static final int CATEGORY_SELFIES = 2;
    private static final int CATEGORY_FAVORITES = 3;
    /**
     * -1 means no tab has been chosen yet; setTabCategory treats it as CATEGORY_ALL.
     */
    private int currentCategory = -1;

    private MyCreationsAdapter adapter;
    private Activity context;

    private List<Asset> memeList;
    private List<Asset> selfieList;
    private List<Asset> favoritesList;
    private List<Asset> allList;

    /**
     * Message 0 queues one message 1 per meme, delayed by 70 ms times its index; with four memes
     * they fire at 0, 70, 140 and 210 ms. Each message 1 replaces the adapter item at arg1 with
     * the meme at that index.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //Load all memes with stagger
                    for (int i = 0; i < memeList.size(); i++) {
                        Message message = handler.obtainMessage(1, i, 0);
                        handler.sendMessageDelayed(message, i * 70);
                    }
                    break;
                case 1:
                    int position = msg.arg1;
                    if (adapter != null) {
                        adapter.replaceAsset(memeList.get(position), position);
                    }
                    break;
            }
            return true;
        }
    });

    //
    // Lifecycle
    //

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Kept for the navigator calls made from the adapter callback.
        context = this;

        int spanCount = 3;
        int spacing = 10;
        int dimension = 0;
        // Added here rather than in onResume because each addItemDecoration call adds another
        // decoration, and onResume runs on every return to the screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true, dimension));

        tabButtons = new ArrayList<>();
        tabButtons.add(tabAllButton);
        tabButtons.add(tabMemesButton);
        tabButtons.add(tabSelfiesButton);
        tabButtons.add(tabFavoritesButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // loadData must come first because the adapter constructor reads allList.size(), and
        // setTabCategory needs the adapter.
        loadData();
        setUpRecycler();
        setTabCategory(currentCategory);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any staggered replacements still queued, so none fire while the activity is
        // paused.
        handler.removeCallbacksAndMessages(null);
    }

    //
    // Data
    //

    private void loadData() {
        //Load memes
        List<Asset> unsortedMemeList;
        String memeData = preferences.getString("meme_data", "");
        // A missing or empty preference yields an empty list instead of a parse.
        if (!TextUtils.isEmpty(memeData)) {
            Type listType = new TypeToken<ArrayList<Asset>>(){}.getType();
            unsortedMemeList = gson.fromJson(preferences.getString("meme_data", ""), listType);
        } else {
            unsortedMemeList = new ArrayList<>();
        }

        List<Asset> undatedMemesList = new ArrayList<>();

        int ii = unsortedMemeList.size();
        // The loop walks backwards so remove(i) only shifts entries already visited; with three
        // items, removing index 2 then 1 leaves index 0 untouched.
        for (int i = ii - 1; i >= 0; i--) {
            Asset asset = unsortedMemeList.get(i);
            if (asset.getEditDate() == null) {
                undatedMemesList.add(asset);
                unsortedMemeList.remove(i);
            }
        }

        // Same list object, now holding only memes with an edit date, which the comparator needs.
        List<Asset> datedMemeList = unsortedMemeList;
        sortAssetList(datedMemeList);

        memeList = new ArrayList<>();
        memeList.addAll(datedMemeList);
        // Undated memes were collected back to front, so they end up in the reverse of their
        // stored order.
        memeList.addAll(undatedMemesList);

        //Load selfies
        String selfieData = preferences.getString("selfie_data", "");
        if (!TextUtils.isEmpty(selfieData)) {
            Type listType = new TypeToken<ArrayList<Asset>>(){}.getType();
            selfieList = gson.fromJson(preferences.getString("selfie_data", ""), listType);
        } else {
            selfieList = new ArrayList<>();
        }
        // Selfies are not filtered, so sorting requires each stored selfie to have an edit date.
        sortAssetList(selfieList);

        //Load favorites
        favoritesList = new ArrayList<>();
        // Rows arrive newest id first; that order is replaced by the edit-date sort below.
        Cursor cursor = this.getContentResolver().query(FunContract.FavoriteEntry.CONTENT_URI, null, null, null,
                "_id DESC");
        if (cursor != null) {
            // On an empty cursor getCount is 0, so the loop body never runs.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                String data = cursor.getString(cursor.getColumnIndex("data"));
                Asset asset = gson.fromJson(data, Asset.class);
                // The flag steers the click callback to the single-content screen for non-selfie
                // items.
                asset.setIsFavorite(true);
                favoritesList.add(asset);

                cursor.moveToNext();
            }
            cursor.close();
        }

        ii = favoritesList.size();
        // Drops favorites without an edit date, which the sort cannot handle, and videos that have
        // no representative image.
        for (int i = ii - 1; i >= 0; i--) {
            Asset asset = favoritesList.get(i);
            if (asset.getEditDate() == null) {
                favoritesList.remove(i);
            } else if (asset.getType().equals(Asset.VIDEO) && asset.getRepresentativeImageURL() == null) {
                favoritesList.remove(i);
            }
        }
        sortAssetList(favoritesList);

        //Load all
        List<Asset> datedAllList = new ArrayList<>();
        datedAllList.addAll(datedMemeList);
        datedAllList.addAll(selfieList);
        datedAllList.addAll(favoritesList);
        sortAssetList(datedAllList);

        allList = new ArrayList<>();
        allList.addAll(datedAllList);
        allList.addAll(undatedMemesList);
    }

    private void sortAssetList(List<Asset> assetList) {
        // Orders by edit time, newest first: times 100, 300 and 200 become 300, 200, 100.
        // Collections.sort is stable, so equal times keep their input order.
        Collections.sort(assetList, new Comparator<Asset>() {
            public int compare(Asset lhs, Asset rhs) {
                return lhs.getEditDate().getTime() > rhs.getEditDate().getTime()
                        ? -1
                        : (lhs.getEditDate().getTime() == rhs.getEditDate().getTime() ? 0 : 1);
            }
        });
    }

    private void setUpRecycler() {
        int spanCount = 3;
        int rowCount = 3;

        // A new adapter is built on every resume, sized from the freshly loaded allList.
        adapter = new MyCreationsAdapter(
                new MyCreationsAdapter.Callback() {
                    @Override
                    public void onItemClicked(View view, Asset asset, int position) {
                        // Selfies always open the selfie editor. Other items open the
                        // single-content view when marked favorite, and otherwise log a title/id
                        // navigation event and open the creation editor with the asset in the
                        // meme_asset extra.
                        if (asset.getType().equals(Asset.SELFIE)) {
                            navigator.navigateToSelfieEditor(context, asset);
                        } else {
                            if (asset.getIsFavorite()) {
                                navigator.navigateToSingleContent(context, asset);
                            } else {
                                //Navigate to my lols editor
                                DMOTracker.INSTANCE.delayedNav(String.format("%s/%s", asset.getTitle(), asset.getId()), "my_creations");
                                Intent intent = new Intent(MyCreationsActivity.this, MyCreationEditorActivity.class);
                                intent.putExtra("meme_asset", asset);
                                startActivity(intent);
                            }
                        }
                    }
                }, true, allList.size(), spanCount, rowCount);
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Runs on every resume, so a page view is logged each time the screen returns.
        DMOTracker.INSTANCE.page("my_creations");
    }

    //
    // Events
    //

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the base back handling has run.
        DMOTracker.INSTANCE.delayedNav("back", "my_creations");
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_creations;
    }

    //
    // Tab buttons
    //

    @SuppressWarnings("SameReturnValue")
    @OnTouch(R.id.mylols_all_button)
    boolean onTabAllTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN switches tabs, so each touch sequence switches once. Returning false
        // leaves the event unconsumed for the button's own handling.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTabCategory(CATEGORY_ALL);
        }
        return false;
    }

    @SuppressWarnings("SameReturnValue")
    @OnTouch(R.id.mylols_memes_button)
    boolean onTabMemesTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTabCategory(CATEGORY_MEMES);
        }
        return false;
    }

    @SuppressWarnings("SameReturnValue")
    @OnTouch(R.id.mylols_selfies_button)
    boolean onTabSelfiesTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTabCategory(CATEGORY_SELFIES);
        }
        return false;
    }

    @SuppressWarnings("SameReturnValue")
    @OnTouch(R.id.mylols_favorites_button)
    boolean onTabFavoritesTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTabCategory(CATEGORY_FAVORITES);
        }
        return false;
    }

    /**
     * Highlights the chosen tab white and the rest gray, clears the recycler's child views and
     * gives the adapter the matching list. A category outside 0 to 3 changes the highlights and
     * currentCategory but leaves the adapter's list as it was.
     */
    private void setTabCategory(int category) {
        if (category == -1) {
            category = 0; //Set category to 'all' if none was specified
        }

        //Set button highlights
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setColorFilter(
                    getResources().getColor((i == category ? R.color.white : R.color.gray)));
        }

        //Set recycler
        recyclerView.removeAllViews();
        switch (category) {
            case CATEGORY_ALL:
                adapter.setAssets(allList);
                break;
            case CATEGORY_MEMES:
                adapter.setAssets(memeList);
                break;
            case CATEGORY_SELFIES:
                adapter.setAssets(selfieList);
                break;
            case CATEGORY_FAVORITES:
                adapter.setAssets(favoritesList);
                break;
        }

        // Saved so the next onResume restores the same tab.
        currentCategory = category;
    }
}
