package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results. The Gson of ApplicationModule turns each result into its
 * SearchItem subclass by "object.type".
 */
public class SearchResults {

    @SerializedName("total_found")
    private int totalFound;

    @SerializedName("results")
    private List<SearchItem> results;

    public int getTotalFound() {
        return totalFound;
    }

    public List<SearchItem> getResults() {
        return results;
    }
}
