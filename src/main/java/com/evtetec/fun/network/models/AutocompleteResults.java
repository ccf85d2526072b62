/*
 * Gson model of an autocomplete answer. It holds a list of facet groups, each with facet items
 * whose names are the suggestions. Any member missing from the JSON leaves its field null.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Suggestions for a partial search term, grouped by facet.
 */
public class AutocompleteResults {

    @SerializedName("facet_groups")
    private List<FacetGroup> facetGroups;

    public List<FacetGroup> getFacetGroups() {
        return facetGroups;
    }

    public static class FacetGroup {

        @SerializedName("name")
        private String name;

        @SerializedName("facet_items")
        private List<FacetItem> facetItems;

        public List<FacetItem> getFacetItems() {
            return facetItems;
        }
    }

    public static class FacetItem {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
