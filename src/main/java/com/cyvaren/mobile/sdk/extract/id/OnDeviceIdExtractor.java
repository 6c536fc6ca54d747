package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.mobile.sdk._internal.extraction.id.IdExtractorProvider;

/**
 * Extracts ID documents on the device with the projects of its project provider.
 */
public class OnDeviceIdExtractor {
    private final Context context;
    private final IProjectProvider projectProvider;
    IdExtractorProvider extractorProvider;

    public OnDeviceIdExtractor(Context context, IProjectProvider projectProvider) {
        this.context = context;
        this.projectProvider = projectProvider;
    }
}
