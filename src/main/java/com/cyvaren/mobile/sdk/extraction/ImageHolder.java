/*
 * Immutable wrapper for one extraction image; getObject returns exactly the Image given to the
 * constructor.
 */
package com.cyvaren.mobile.sdk.extraction;

import com.cyvaren.kmc.ken.engines.data.Image;

/**
 * Holds an image an extraction produced.
 */
public class ImageHolder {
    private final Image image;

    public ImageHolder(Image image) {
        this.image = image;
    }

    public Image getObject() {
        return image;
    }
}
