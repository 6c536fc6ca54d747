package com.cyvaren.mobile.sdk.extract.id;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of quick extraction: the barcode types to read (none means no barcode is read).
 */
public class QuickExtractorSettings {
    private final Set<BarcodeFormat> barcodes;

    public QuickExtractorSettings(Collection<BarcodeFormat> barcodes) {
        this.barcodes = Collections.unmodifiableSet(new HashSet<>(barcodes));
    }

    public Set<BarcodeFormat> getBarcodes() {
        return barcodes;
    }
}
