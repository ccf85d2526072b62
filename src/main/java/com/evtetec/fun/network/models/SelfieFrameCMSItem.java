/*
 * CMS item for a selfie frame, holding a frame id, a nested image link with plain and HTTPS URLs,
 * and a campaign id. Unlike the other fields, the campaign id can be replaced after parsing
 * through its setter.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelfieFrameCMSItem extends CMSItem
{

    @SerializedName("frame_id")
    private String frameID;

    @SerializedName("frame_image")
    private ImageLink frameImage;

    @SerializedName("frame_campaign_id")
    private String frameCampaignID;

    public SelfieFrameCMSItem() {

    }

    public String getFrameID()
    {
        return frameID;
    }

    public ImageLink getFrameImage()
    {
        return frameImage;
    }

    public String getFrameCampaignID() {
        return frameCampaignID;
    }

    /**
     * This overwrites the parsed frame_campaign_id, so later calls to getFrameCampaignID return
     * this value and not the one from the JSON.
     */
    public void setFrameCampaignID(String campaignID)
    {
        this.frameCampaignID = campaignID;
    }

    public class ImageLink implements Serializable
    {
        @SerializedName("frame_image_url")
        private String frameImage;

        @SerializedName("frame_image_url_https")
        private String frameImageHTTPS;

        public ImageLink()
        {

        }

        public String getFrameImage()
        {
            return frameImage;
        }

        public String getFrameImageHTTPS()
        {
            return frameImageHTTPS;
        }
    }
}
