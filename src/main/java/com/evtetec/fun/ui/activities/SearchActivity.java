/*
 * Hosts the search fragment in a single pane and handles its callbacks. A submitted query opens
 * the search-content screen, and each autocomplete query fetches suggestions and passes them back
 * to the fragment along with that query. onCreatePane keeps the fragment instance so results can
 * reach it, and onDestroy unsubscribes and drops it. Back, the app icon and a result for request
 * code 0 all finish the activity.
 */
package com.evtetec.fun.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.network.NetworkErrorFactory;
import com.evtetec.fun.network.models.AutocompleteResults;
import com.evtetec.fun.ui.fragments.SearchFragment;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends SinglePaneActivity implements SearchFragment.FragmentCallback {
    private static final String TAG = "SearchActivity";
    private SearchFragment searchFragment;
    private Subscription subscription;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_search;
    }

    @Override
    protected Fragment onCreatePane() {
        // The reference is kept because autocomplete results are delivered straight to this
        // fragment.
        searchFragment = new SearchFragment();
        return searchFragment;
    }

    //
    // Lifecycle
    //

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: finish");
        // Back always closes this screen through finish, without the base back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Cleared after the unsubscribe so no late result reaches a released fragment.
        searchFragment = null;
    }

    //
    // UI
    //
    /**
     * This activity shows no progress indicator.
     */
    protected void showProgress() {
    }
    protected void hideProgress() {
    }

    //
    //  search callback
    //
    @Override
    public void search(String query) {
        Log.d(TAG, "Search query: " + query);
        navigator.navigateToSearchContent(this, query);
    }

    @Override
    public void autocomplete(final String query) {
        Log.d(TAG, "autocomplete query: " + query);
        showProgress();
        // The request runs on the io thread and results come back on the main thread because they
        // touch the fragment. Each call unsubscribes the previous request before replacing
        // subscription, so onDestroy unsubscribes the only one still running.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = apiAdapter.autocomplete(AndroidApplication.getCellophaneHeader(), query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<AutocompleteResults>() {

                @Override
                public void onCompleted() {
                    Log.d(TAG, "onCompleted");
                    hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    // Network failures go to the shared error handler, tagged with this activity
                    // and the autocomplete operation.
                    NetworkErrorFactory.handleNetworkError(e, SearchActivity.this, TAG, "autocomplete");
                    hideProgress();
                }

                @Override
                public void onNext(final AutocompleteResults results) {
                    Log.d(TAG, "onNext: Data available");
                    // Results are handed over together with the query they were requested for.
                    searchFragment.setResults(results, query);
                    hideProgress();
                }
            });
    }

    @Override
    public void onAbout() {
        navigator.navigateToAbout(this);
    }

    @Override
    public void onSetting() {
        navigator.navigateToSettings(this);
    }

    @Override
    public void onFunIcon() {
        Log.d(TAG, "onFunIcon: finish");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled: it sets result 0 and closes the screen, and other codes
        // are ignored without calling super.
        if (requestCode == 0) {
            setResult(0);
            finish();
        }
    }
}
