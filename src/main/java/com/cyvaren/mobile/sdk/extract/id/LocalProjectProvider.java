/*
 * Project provider for projects stored on the device; the constructor sets only the context, and
 * the cache provider and name parser fields start null.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.mobile.sdk.extract.id.bundle.IBundleCacheProvider;
import com.cyvaren.mobile.sdk.parser.NameParser;

/**
 * The project provider reading projects stored on the device.
 */
public class LocalProjectProvider implements IProjectProvider {
    private final Context context;
    /**
     * Package-visible and not final, so another class must assign this field.
     */
    IBundleCacheProvider bundleCacheProvider;
    NameParser nameParser;

    public LocalProjectProvider(Context context) {
        this.context = context;
    }
}
