/*
 * CMS item describing a selfie campaign. Gson binds its campaign id, a submission id and a flag
 * saying whether it overrides all other campaigns, and plain getters read them.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class SelfieCampaignCMSItem extends CMSItem {

    @SerializedName("mc_campaign_id")
    private String campaignID;

    /**
     * Defaults to false when the key is absent.
     */
    @SerializedName("mc_override_all_other_campaigns")
    private boolean shouldOverrideAllOtherCampaigns;

    @SerializedName("mc_campaign_submission_id")
    private String submissionID;

    public SelfieCampaignCMSItem() {

    }

    public String getCampaignID() {
        return campaignID;
    }
    public boolean getShouldOverrideAllOtherCampaigns()
    {
        return shouldOverrideAllOtherCampaigns;
    }
    public String getSubmissionID()
    {
        return submissionID;
    }

}
