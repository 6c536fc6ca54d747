package com.cyvaren.mobile.sdk._internal.impl.extraction.kta;

/**
 * Makes the providers of server session ids used by server-side extraction.
 */
public interface IKtaSessionIdProviderFactory {
}
