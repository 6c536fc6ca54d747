/*
 * Face search on buffered preview frames with FaceFinder. A hit gives a result with no fields, the
 * searched frame as source, and the found face wrapped in an ImageHolder.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.FaceFinder;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk.extract.id.QuickExtractorSettings;
import com.cyvaren.mobile.sdk.extraction.ImageHolder;

import java.util.Collections;

/**
 * Finds the holder's face in preview frames.
 */
public class BufferedQuickFaceExtractor extends BufferedQuickExtractor {
    private final FaceFinder faceFinder;

    public BufferedQuickFaceExtractor(Context context, QuickExtractorSettings settings) {
        faceFinder = new FaceFinder(context);
    }

    @Override
    protected QuickExtractionResult find(Image frame) throws Exception {
        final Image face = faceFinder.find(frame);
        // The fields are always empty here; the only payload is the face image.
        return face == null ? null : new QuickExtractionResult(Collections.<String, String>emptyMap(), frame, new ImageHolder(face));
    }
}
