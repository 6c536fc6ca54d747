package com.cyvaren.mobile.sdk.nfcapi;

import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;

import java.util.List;

/**
 * Access control with the card: returns the session keys KSenc, KSmac and the send sequence counter.
 */
public interface Authenticator {
    void setParameters(NFCTagParameters parameters);

    List<byte[]> authenticate();
}
