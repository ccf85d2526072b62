package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple object that represents a response from the CMS.
 */

public class CMSResponse {

    /**
     * Null when the response has no "page" field, since Gson leaves unset fields at their
     * defaults.
     */
    @SerializedName("page")
    private Page page;

    public Page getPage() {
        return page;
    }

    public class Page {

        @SerializedName("stack")
        private List<Stack> stacks;

        public Page() {
        }

        /**
         * Null when the page carries no "stack" field, so callers must check before iterating.
         */
        public List<Stack> getStacks() {
            return stacks;
        }
    }
}
