package com.cyvaren.mobile.sdk._internal.impl.event;

import com.cyvaren.kmc.ken.engines.data.Image;

/**
 * Posted for each camera preview frame; the frame's bitmap may be reused once the post returns.
 */
public class PreviewImageReadyBusEvent {
    public final Image image;

    public PreviewImageReadyBusEvent(Image image) {
        this.image = image;
    }
}
