/*
 * Decodes at most one barcode per call with a single zxing MultiFormatReader. The constructor sets
 * the allowed formats and TRY_HARDER once. Each read copies the bitmap's ARGB pixels, binarizes
 * them and decodes. It returns a two-entry map (type, data) or null. The reader is reset after
 * every attempt, and read is synchronized because one reader object holds state across a decode.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads one barcode of the given types from an image with zxing.
 */
final class BarcodeReader {
    /**
     * Keys of the map read returns; OnDeviceQuickExtractor merges them into the MRZ fields.
     */
    static final String FIELD_TYPE = "BarcodeType";
    static final String FIELD_DATA = "BarcodeData";

    /**
     * One stateful zxing reader per BarcodeReader; concurrent reads are serialized by the
     * synchronized read.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final boolean enabled;

    BarcodeReader(Collection<BarcodeFormat> formats) {
        // zxing reads every type when given none, so no types means no reading at all.
        enabled = !formats.isEmpty();
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Set even when formats is empty; the enabled flag is what stops reading in that case.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** The barcode's type and data, or null when none of the types is found. */
    synchronized Map<String, String> read(Image image) {
        // A missing bitmap or an empty format list both give null, the same as "nothing found".
        final Bitmap bitmap = image.getImageBitmap();
        if (!enabled || bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Holds one int per pixel. For example, 1280x720 gives 921,600 ints, about 3.7 MB per
        // call.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // decodeWithState keeps the hints set in the constructor, whereas plain decode would
            // clear them.
            final Result result = reader.decodeWithState(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            final Map<String, String> fields = new LinkedHashMap<>();
            fields.put(FIELD_TYPE, result.getBarcodeFormat().name());
            fields.put(FIELD_DATA, result.getText());
            return fields;
        } catch (ReaderException e) {
            // Covers NotFound, Checksum and Format exceptions: each is reported as "no barcode".
            return null;
        } finally {
            // Clears the reader's per-decode state before the next call, whether the decode
            // succeeded or failed.
            reader.reset();
        }
    }
}
