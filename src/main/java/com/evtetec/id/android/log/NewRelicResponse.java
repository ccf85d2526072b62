package com.evtetec.id.android.log;

import com.google.gson.annotations.SerializedName;

/**
 * The type New relic response.
 */
public class NewRelicResponse {

    /**
     * Indicates the success or failure of the request to New Relic.
     */
    @SerializedName("success")
    public boolean success = false;


}
