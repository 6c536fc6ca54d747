/*
 * Maps each concrete NFC implementation to the interface the rest of the SDK depends on. Every
 * method returns its argument unchanged, so whichever factory supplies the argument decides the
 * bound instance. SessionProviderFactory and TagReaderFactory call it and null-check the result.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

public class EngineModule {
    
    /**
     * The AsnLengthCodec given here serves as the ApduPadding, and no padding logic lives in this
     * method.
     */
    public ApduPadding provideApduPadding(AsnLengthCodec padding) {
        return padding;
    }
    
    public BlockCipher provideBlockCipher(DesCipher cipher) {
        return cipher;
    }

    /**
     * The SecureMessenger that SessionFactory builds, with cipher and codec set, is exposed here
     * as the CardReader.
     */
    public CardReader provideSession(SecureMessenger session) {
        return session;
    }

    public Authenticator provideAuthenticator(BacAuthenticator authenticator) {
        return authenticator;
    }
    
    public CardSession provideCardSession(IsoDepTransceiver transceiver) {
        return transceiver;
    }
    
    public SecureChannel provideSecureChannel(ElementaryFileReader fileReader) {
        return fileReader;
    }

    public ApduCommandSender provideApduCommandSender(ApduExecutor executor) {
        return executor;
    }
    
    public INFCTagReader provideTagReader(PassportNfcReader tagReader) {
        return tagReader;
    }
    
}
