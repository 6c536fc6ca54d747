package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

/**
 * Binds each nfcapi interface to its implementation in this package. Every method returns its
 * argument unchanged, so a null argument yields null and the matching factory throws.
 */
public class EngineModule {
    
    public ApduPadding provideLumaConverter(AsnLengthCodec lumaConverter) {
        return lumaConverter;
    }
    
    public BlockCipher provideBrightnessMeter(DesCipher brightnessMeter) {
        return brightnessMeter;
    }

    public CardReader provideSession(SecureMessenger session) {
        return session;
    }

    public Authenticator provideProcessor(BacAuthenticator processor) {
        return processor;
    }
    
    public CardSession provideFrameSource(IsoDepTransceiver frameSource) {
        return frameSource;
    }
    
    public SecureChannel provideDetector(ElementaryFileReader detector) {
        return detector;
    }

    public ApduCommandSender provideReaderConfig(ApduExecutor config) {
        return config;
    }
    
    /**
     * INFCTagReader comes from the engines package, not from nfcapi.
     */
    public INFCTagReader provideTagReader(PassportNfcReader tagReader) {
        return tagReader;
    }
    
}
