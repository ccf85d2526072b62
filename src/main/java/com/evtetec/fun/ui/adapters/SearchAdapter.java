/*
 * Shows autocomplete results in a RecyclerView and picks a row layout from each item's type.
 * setSearchList replaces the whole backing list and refreshes every row. getItemViewType returns
 * the item's getType value, and onCreateViewHolder maps it to a header, no-results, one-more-line
 * or default layout. Only default rows get the click listener passed to the constructor. Every
 * layout is bound through SearchViewHolder, so each must contain an autocomplete_name TextView.
 */
package com.evtetec.fun.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.R;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the search autocomplete results.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private final static String TAG = SearchAdapter.class.getSimpleName();

    /**
     * The adapter owns this list: setSearchList copies into it, so later changes to the caller's
     * list do not change the rows.
     */
    List<AutoCompleteItem> searchResults = new ArrayList<>();
    View.OnClickListener itemClickListener;

    public SearchAdapter(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Used to update the item list with new search results.
     * @param searchList list of updated search results
     */
    public void setSearchList(List<AutoCompleteItem> searchList) {
        // Passing null simply leaves the list empty, so the view shows no rows.
        searchResults.clear();
        if(searchList != null) {
            searchResults.addAll(searchList);
        }
        notifyDataSetChanged();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchViewHolder holder;
        //view holder on the basis of view type: 1 header, 2 no results, 3 one more line
        if (viewType == 1){
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_autocpmplete_header, parent, false);
            holder = new SearchViewHolder(headerView);
            return holder;
        } else if (viewType == 2) {
            View noResultsView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_autocpmplete_noresults, parent, false);
            holder = new SearchViewHolder(noResultsView);
            return holder;
        } else if (viewType == 3) {
            View oneMoreLineView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_autocpmplete_one_more_line, parent, false);
            holder = new SearchViewHolder(oneMoreLineView);
            return holder;
        } else {
            // Any type other than 1, 2 or 3, for example 0, gets the default row. Decorators
            // restyle its children only when the inflated root is a ViewGroup.
            View defaultView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_autocpmplete, parent, false);
            if (defaultView instanceof ViewGroup) {
                //apply necessary decorators
                Decorator.decorateChildViews((ViewGroup)defaultView);
            }
            // One listener instance serves every default row. It receives the row view, not a
            // position or item.
            defaultView.setOnClickListener(itemClickListener);
            holder = new SearchViewHolder(defaultView);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        //let the ViewHolder class take care of binding the items
        holder.bind(searchResults.get(position));
    }

    /**
     * get throws IndexOutOfBoundsException past the list end; this relies on RecyclerView asking
     * only for positions below getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        //Using the item type of AutoCompleteItem to determine view type
        return searchResults.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder  {
        private String name;

        public SearchViewHolder(View itemView) {
            super(itemView);
            //binding the items
            ButterKnife.bind(this,itemView);
        }

        @BindView(R.id.autocomplete_name)
        TextView tagName;

        /**
         * A null item changes nothing, so a recycled holder keeps the text and name from its
         * previous bind.
         */
        public void bind(AutoCompleteItem item){
            if (item != null) {
                Log.d(TAG, "bind: " + item.getName());
                name = item.getName();
                tagName.setText(name);
            }
        }

        /**
         * Returns the name from the last non-null bind, or null if none has happened yet.
         */
        public String getName() {
            return name;
        }
    }
}
