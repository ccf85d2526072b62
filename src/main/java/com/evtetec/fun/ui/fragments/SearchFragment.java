/*
 * A search screen that turns typed text into delayed autocomplete requests and shows the results
 * it is handed back. The hosting activity is captured as FragmentCallback in onAttach.
 * Autocomplete, picked terms and the about, settings and icon buttons all go out through that
 * callback, and results return through setResults. The adapter is built with this fragment, which
 * implements View.OnClickListener, and a tapped row ends up in onClick as a search for its term.
 * The last successful result list is kept so that a later empty result can show it under a
 * no-results header. Analytics events are sent for attempts, clears, cancels, empty results and
 * picks.
 */
package com.evtetec.fun.ui.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.analytics.DMOTracker;
import com.evtetec.fun.network.models.AutocompleteResults;
import com.evtetec.fun.ui.adapters.SearchAdapter;
import com.evtetec.fun.ui.models.AutoCompleteItem;
import com.evtetec.fun.ui.views.MySearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener {
    private static final String TAG = "SearchFragment";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.search_view)
    MySearchView searchView;

    @BindView(R.id.fun_icon)
    View funIcon;

    private SearchAdapter adapter;
    private FragmentCallback callback;

    /**
     * Created on the thread that builds the fragment. Each text change empties its queue before
     * posting, so at most one autocomplete is pending at a time.
     */
    private Handler handler = new Handler();

    private String lastQuery;
    /**
     * Latest text in the search box. It is sent with the cancel event and with the pick event.
     */
    private String searchKeyword = "";
    /**
     * Set by each setResults call. It decides whether a row tap is reported as a popular click.
     */
    private boolean hasOneOrMoreResults;

    /**
     * The last non-empty result list. It is null until the first success, and showNoResults
     * appends it under its headers.
     */
    private List<AutoCompleteItem> previousResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new SearchAdapter(this);
        recyclerView.setAdapter(adapter);

        if (searchView != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Expands the search field instead of leaving it as an icon, then asks for focus so
            // typing can start at once.
            searchView.setIconified(false);
            searchView.requestFocus(2, null);
            // search_src_text and search_close_btn are ids of the support SearchView's inner
            // views. The null checks skip the styling and the close hook when a view is not found.
            final EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
            if (null != editText) {
                editText.setTextColor(getActivity().getResources().getColor(R.color.persian_blue));
                ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                if (null != closeButton) {
                    // Replaces the close button's handling: it empties both the edit text and the
                    // query without submitting (false), then logs a clear event.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editText.setText("");
                            searchView.setQuery("", false);
                            DMOTracker.INSTANCE.gameEvent("search/clear", "menu/categories", "");
                        }
                    });
                }
            }
            searchView.setOnQueryTextListener(this);
            // An attempt is logged once when the view is created, and again each time the
            // collapsed search icon is tapped.
            DMOTracker.INSTANCE.gameEvent("search/attempt", "menu/categories", "");
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DMOTracker.INSTANCE.gameEvent("search/attempt", "menu/categories", "");
                }
            });
        }

        hideKeyboard();
    }

    @OnClick(R.id.close_search)
    void onCloseClick() {
        DMOTracker.INSTANCE.gameEvent("search/cancel", "menu/categories", searchKeyword);
        Log.d(TAG, "onCloseClick: searchfragment!!!");
        // Cancelling hands control to the activity's back handling rather than removing the
        // fragment here.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.btn_about)
    void onAboutClick() {
        callback.onAbout();
    }

    @OnClick(R.id.btn_settings)
    void onSettingClick() {
        callback.onSetting();
    }

    @OnClick(R.id.fun_icon)
    void onFunIconClick() {
        Util.pulseFunIcon(funIcon);
        callback.onFunIcon();
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        Log.d(TAG, "onQueryTextChange: " + newText);
        searchKeyword = newText;
        if (newText != null && newText.length() >= 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable can fire after the view is gone. getView() returning
                    // null skips the request in that case.
                    if (getView() != null) {
                        doAutocomplete(newText);
                    }
                }
            }, 400);
        }

        // Returning true reports the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, "onQueryTextSubmit: " + query);
        // Submitting drops any pending autocomplete. doSearch only records the query as lastQuery.
        handler.removeCallbacksAndMessages(null);
        doSearch(query);

        // Returning true tells SearchView the submit was handled, so it does not run its default
        // search action.
        return true;
    }

    private void doSearch(String query) {
        lastQuery = query;
    }

    private void doAutocomplete(String query) {
        lastQuery = query;
        // With no callback the query is still stored in lastQuery but nothing is requested.
        if (callback != null) {
            callback.autocomplete(query);
        }
    }

    /**
     * Only the first facet group is read. A null results object, or a missing or empty group or
     * item list, takes the no-results branch; the query is used only there. Example: a single item
     * becomes two list entries, the second being an empty-text item of type 3.
     */
    public void setResults(AutocompleteResults results, String query) {
        if (results == null || results.getFacetGroups() == null || results.getFacetGroups().size() == 0 || results.getFacetGroups().get(0).getFacetItems() == null || results.getFacetGroups().get(0).getFacetItems().size() == 0) {
            hasOneOrMoreResults = false;
            showNoResults(query);
            DMOTracker.INSTANCE.gameEvent("search/no_results", "menu/categories", query);
        } else {
            hasOneOrMoreResults = true;
            // A fresh list replaces previousResults, so a later no-results screen falls back on
            // the most recent success.
            previousResults = new ArrayList<AutoCompleteItem>();
            for (AutocompleteResults.FacetItem item : results.getFacetGroups().get(0).getFacetItems()) {
                previousResults.add(new AutoCompleteItem(item));
            }
            if (previousResults.size() == 1) {
                previousResults.add(new AutoCompleteItem("", 3));
            }
            adapter.setSearchList(previousResults);
        }
    }

    /**
     * Builds a header that embeds the query, a second prompt line, and then any previous results.
     * With three earlier results the adapter gets five rows; before any success it gets just the
     * two header rows.
     */
    private void showNoResults(String query) {
        List<AutoCompleteItem> noResults = new ArrayList<AutoCompleteItem>();
        noResults.add(new AutoCompleteItem(String.format(getString(R.string.autocomplete_noresults), query), 2));
        noResults.add(new AutoCompleteItem(getString(R.string.autocomplete_howaboutthese), 1));
        if (previousResults != null) {
            noResults.addAll(previousResults);
        }
        adapter.setSearchList(noResults);
    }

    @Override
    public void onClick(View v) {
        // v must be a direct item view of recyclerView for getChildViewHolder to find its holder,
        // and the holder supplies the row's term.
        SearchAdapter.SearchViewHolder viewHolder = (SearchAdapter.SearchViewHolder) recyclerView.getChildViewHolder(v);
        String term = viewHolder.getName();
        // Taps made while the fallback list is shown after an empty result are not logged as
        // popular clicks, but they still trigger a search.
        if (hasOneOrMoreResults) {
            DMOTracker.INSTANCE.gameEvent("search/popular/click", "menu/categories", DMOTracker.PageTracking.generateSearchWithTermAndTag(searchKeyword, term));
        }

        Log.d(TAG, "Selected: " + term);

        callback.search(term);
    }

    /**
     * Both listeners hide the soft keyboard on a finger down inside the list. Each returns false,
     * so scrolling and row clicks go on as normal.
     */
    protected void hideKeyboard() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                }
                return false;
            }
        });

        // An item touch listener sees the down event before the rows do. Returning false from
        // onInterceptTouchEvent leaves the event with the rows, so onTouchEvent is never called.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                final int action = MotionEventCompat.getActionMasked(e);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Uses the Activity overload of onAttach. If the activity does not implement FragmentCallback,
     * callback stays null.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof FragmentCallback) {
            callback = (FragmentCallback) context;
        }
    }

    /**
     * Implemented by the hosting activity. autocomplete is expected to end in a setResults call;
     * search receives a picked term.
     */
    public interface FragmentCallback {
        void autocomplete(String query);

        void search(String query);

        void onFunIcon();

        void onAbout();

        void onSetting();
    }
}
