/*
 * Shows search results for a term passed in the launching Intent, reusing MainActivity's pager and
 * adapter. loadData() runs the first search with mod and offset 0, shows the term with a bounce
 * animation in place of the fun icon, and builds the pager; loadData(mod, offset) fetches further
 * pages and appends them. Both send results through loadResults, which advances the shared offset
 * and maps each SearchItem to an Asset with assetsForResults. Several MainActivity hooks
 * (tracking, notification timer, screen receiver, stack clearing, tap hint) are overridden to do
 * nothing on this screen.
 */
package com.evtetec.fun.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.ContentListSearchItem;
import com.evtetec.fun.network.models.ImageSearchItem;
import com.evtetec.fun.network.models.SearchItem;
import com.evtetec.fun.network.models.SearchResults;
import com.evtetec.fun.network.models.VideoSearchItem;
import com.evtetec.fun.ui.models.Asset;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchContentActivity extends MainActivity {

    /**
     * Intent extra key for the search term, read in onPostCreate.
     */
    public static final String INTENT_SEARCH_TERM = "SearchTerm";
    private static final String TAG = "SearchContentActivity";


    @BindView(R.id.search_term)
    TextView searchText;

    /**
     * Null if the extra is absent; it is passed as is to every search request.
     */
    private String searchTerm;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        // Assigned before super.onPostCreate so the term is already set for whatever the parent
        // does there.
        searchTerm = getIntent().getStringExtra(INTENT_SEARCH_TERM);

        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void DMOTrackLoading() {
        //override do nothing
    }

    @Override
    protected void pauseParentAdapter() {

        Log.d(TAG, "pauseParentAdapter");
        // Only one adapter is paused: the filtered content screen's if one is registered,
        // otherwise the main screen's.
        if(AndroidApplication.getFilteredContentActivity() != null){
            AndroidApplication.getFilteredContentActivity().pauseAdapter();
        }
        else if(AndroidApplication.getMainActivity() != null){
            AndroidApplication.getMainActivity().pauseAdapter();
        }

    }

    @Override
    protected void clearActivity() {
        //do nothing
    }

    @Override
    protected void clearAllActivityStack() {
        //do nothing
    }

    @Override
    protected void startLocalNotificationTimer() {
        //override and do nothing
    }

    @Override
    protected void registerScreenActionReceiver() {
        //override and do nothing
    }

    @Override
    protected void unregisterScreenActionReceiver() {
        //override and do nothing
    }


    @Override
    protected void loadData() {

            showProgress();

            funIcon.setVisibility(View.GONE);
            // The search label takes the place of the fun icon at the top of the screen.
            searchText.setVisibility(View.VISIBLE);
            searchText.setText(searchTerm);

            Util.bounceAnimator(searchText, 1500, Util.BounceDirection.up).start();

            // First page: mod and offset are both 0. The request runs on the io scheduler and
            // callbacks arrive on the main thread, so they can touch views.
            subscription = apiAdapter.search(AndroidApplication.getCellophaneHeader(),searchTerm, 0, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SearchResults>() {
                                   @Override
                                   public void onCompleted() {

                                       Log.d(TAG, "onCompleted");

                                       hideProgress();
                                   }

                                   @Override
                                   public void onError(Throwable e) {

                                       NetworkErrorFactory.handleNetworkError(e, SearchContentActivity.this, TAG, "load Data");
                                       // Progress is hidden after the error is handled, so a
                                       // failed search does not leave the spinner showing.
                                       hideProgress();
                                   }

                                   @Override
                                   public void onNext(SearchResults searchResults) {
                                       Log.d(TAG, "onNext: Data available");
                                       hideProgress();
                                       // totalCount is set only from the first page; later pages
                                       // leave it unchanged.
                                       totalCount = searchResults.getTotalFound();
                                       // false means the pager is rebuilt from these results
                                       // instead of appended to.
                                       loadResults(searchResults, false);
                                   }
                               }
                    );
    }

    @Override
    protected void loadData(int mod, int offset) {

        Log.d(TAG, "loadData: mod:" + mod + " offset:" + offset);
        showProgress();

        // Same request as the first page, but mod and offset come from the caller.
        subscription = apiAdapter.search(AndroidApplication.getCellophaneHeader(),searchTerm, mod, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchResults>() {
                               @Override
                               public void onCompleted() {
                                   hideProgress();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   NetworkErrorFactory.handleNetworkError(e, SearchContentActivity.this, TAG, "load Data");
                                   hideProgress();
                               }

                               @Override
                               public void onNext(SearchResults searchResults) {

                                   hideProgress();
                                   // true appends the page to the existing adapter.
                                   loadResults(searchResults, true);

                               }
                           }
                );
    }

    @Override
    public void setFunIconVisibility(boolean visibility){

        // Only the search label is toggled; the fun icon itself stays hidden on this screen.
        searchText.setVisibility(visibility?View.VISIBLE:View.GONE);
    }
    /**
     * Does nothing if adapter is null, so the results are dropped and offset does not move. The
     * list starts empty, so a null response gives an empty pager on the first page or appends
     * nothing on later pages. offset grows by the number of top-level results only, e.g. 20 plus a
     * page of 10 gives 30; items nested in lists are not counted.
     */
    private void loadResults(SearchResults searchResults,boolean isHandlingScroll) {

        if (adapter != null) {

            assetList = new ArrayList<>();

            if (searchResults != null && searchResults.getResults() != null) {

                offset += searchResults.getResults().size();

                assetList = assetsForResults(searchResults.getResults());
            }

            if (isHandlingScroll) {

                adapter.addAssetList(assetList);

            } else {
                initViewPager(assetList);
            }
        }
    }


    /**
     * Converts items in order. Items that are not video, image or content-list items are skipped,
     * so the output can be shorter than the input.
     */
    private ArrayList<Asset> assetsForResults(List<SearchItem> results) {

        ArrayList<Asset> assets = new ArrayList<>();

        for (SearchItem item : results) {

            if (item instanceof VideoSearchItem) {

                VideoSearchItem newItem = (VideoSearchItem) item;

                final Asset videoAsset = new Asset.Builder()
                        .id(newItem.getId())
                        .type(Asset.VIDEO)
                        .url(newItem.getBestFlavor().getUrl())
                        .title(newItem.getDisplayName())
                        .category(newItem.getCategoryName())
                        .videoType(newItem.getVideoType())
                        .shareLink(newItem.getUrl())
                        .gifUrl(newItem.getGifUrl())
                        .mp4Url(newItem.getMp4Url())
                        .build();

                // Only video assets are marked stale; image and list assets keep the builder's
                // default.
                videoAsset.setIsStale(true);

                assets.add(videoAsset);

            } else if (item instanceof ImageSearchItem) {

                ImageSearchItem newItem = (ImageSearchItem) item;

                // The share link comes from getRealShareUrl, not from the image URL used for
                // display.
                final String shareLink = newItem.getRealShareUrl();

                final Asset imageAsset = new Asset.Builder()
                        .id(newItem.getId())
                        .type(Asset.JPEG)
                        .url(newItem.getImageUrl())
                        .title(newItem.getDisplayName())
                        .category(newItem.getCategoryName())
                        .shareLink(shareLink)
                        .build();


                assets.add(imageAsset);

            } else if (item instanceof ContentListSearchItem) {

                ContentListSearchItem newItem = (ContentListSearchItem) item;


                // A list asset has no url; its videoType is fixed to "list", and its pages come
                // from posters and items.
                Asset listsItem = new Asset.Builder()
                        .id(newItem.getId())
                        .type(Asset.LIST)
                        .videoType("list")
                        .title(newItem.getDisplayName())
                        .category(newItem.getCategoryName())
                        .displayPageNumber(newItem.getDisplayPageNumber())
                        .build();

                // Posters and items are converted recursively by the same rules; a null collection
                // leaves that field unset on the asset.
                if(newItem.getPosters() != null){
                    listsItem.setPosters(assetsForResults(newItem.getPosters()));
                }

                if(newItem.getItems() != null){
                    listsItem.setItems(assetsForResults(newItem.getItems()));
                }

                assets.add(listsItem);
            }
        }

        return assets;
    }

    @Override
    protected void showTapHere(int position) {
        //do nothing here, no tap here showing up for search result
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //keep the fun icon hidden in search results, also after rotation
        funIcon.setVisibility(View.GONE);
    }
}
