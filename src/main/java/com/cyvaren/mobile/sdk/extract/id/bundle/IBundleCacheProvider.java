package com.cyvaren.mobile.sdk.extract.id.bundle;

/**
 * Gives access to the cached extraction model bundles.
 */
public interface IBundleCacheProvider {
}
