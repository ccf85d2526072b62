/*
 * Stand-in for the HP print SDK's PrintItem (com.hp.mss.hpprint, not served): an asset and how it
 * is scaled on the page.
 */
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

public abstract class PrintItem {

    public enum ScaleType {
        FIT
    }

    private final ScaleType scaleType;
    private final ImageAsset asset;

    protected PrintItem(ScaleType scaleType, ImageAsset asset) {
        this.scaleType = scaleType;
        this.asset = asset;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public ImageAsset getAsset() {
        return asset;
    }
}
