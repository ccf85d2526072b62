package com.evtetec.fun.ui.models;

import com.evtetec.fun.network.models.AutocompleteResults;

/**
 * One row of the search suggestions. Type 0 is a result; 1 a heading, 2 the no-results message
 * and 3 an empty filler row.
 */
public class AutoCompleteItem {
    public static final int TYPE_RESULT = 0;

    private final String name;
    private final int type;

    public AutoCompleteItem(AutocompleteResults.FacetItem item) {
        this(item.getName(), TYPE_RESULT);
    }

    public AutoCompleteItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
