/*
 * Search item for images that adds nothing to the inherited search fields.
 */
package com.evtetec.fun.network.models;

public class ImageSearchItem extends SearchItem {

    public ImageSearchItem() {
    }
}
