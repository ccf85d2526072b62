/*
 * Stand-in for the HP print SDK's ImagePrintItem (com.hp.mss.hpprint, not served).
 */
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

public class ImagePrintItem extends PrintItem {

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        super(scaleType, asset);
    }
}
