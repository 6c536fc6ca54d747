// Stand-in for the Cyvaren SDK's PageDetectionEvent (public API, not to be had here): a page found in a preview frame.
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;

import java.util.EventObject;

public class PageDetectionEvent extends EventObject {
    private final BoundingTetragon bound;
    private final Bitmap previewImage;

    /** bound is in previewImage's pixels. */
    public PageDetectionEvent(Object source, BoundingTetragon bound, Bitmap previewImage) {
        super(source);
        this.bound = bound;
        this.previewImage = previewImage;
    }

    public BoundingTetragon getBound() {
        return bound;
    }

    public Bitmap getPreviewImage() {
        return previewImage;
    }
}
