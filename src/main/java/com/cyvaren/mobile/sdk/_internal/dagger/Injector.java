/*
 * Holds the process-wide Injector and builds the SDK's parts by hand from the factory classes.
 * getInjector keeps one instance per application context. The bus and EngineModule belong to that
 * instance. Each getNFCTagReader call wires a fresh provider graph, so readers never share a
 * connection or session. Providers are built in dependency order, each local feeding the factories
 * below it.
 */
package com.cyvaren.mobile.sdk._internal.dagger;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.impl.OttoBus;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickMrzExtractor;
import com.cyvaren.mobile.sdk.nfc.ApduCommandSenderFactory;
import com.cyvaren.mobile.sdk.nfc.ApduExecutorFactory;
import com.cyvaren.mobile.sdk.nfc.ApduPaddingFactory;
import com.cyvaren.mobile.sdk.nfc.AsnLengthCodecProvider;
import com.cyvaren.mobile.sdk.nfc.AuthenticatorFactory;
import com.cyvaren.mobile.sdk.nfc.BacAuthenticatorProvider;
import com.cyvaren.mobile.sdk.nfc.BlockCipherFactory;
import com.cyvaren.mobile.sdk.nfc.CardSessionFactory;
import com.cyvaren.mobile.sdk.nfc.DesCipherProvider;
import com.cyvaren.mobile.sdk.nfc.ElementaryFileReaderFactory;
import com.cyvaren.mobile.sdk.nfc.EngineModule;
import com.cyvaren.mobile.sdk.nfc.IsoDepTransceiverFactory;
import com.cyvaren.mobile.sdk.nfc.PassportNfcReaderFactory;
import com.cyvaren.mobile.sdk.nfc.SecureChannelFactory;
import com.cyvaren.mobile.sdk.nfc.SessionFactory;
import com.cyvaren.mobile.sdk.nfc.SessionProviderFactory;
import com.cyvaren.mobile.sdk.nfc.TagReaderFactory;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

/**
 * The SDK's component: one per application, handing out the SDK's shared parts.
 */
public class Injector {
    /**
     * The single cached instance; guarded by the synchronized getInjector.
     */
    private static Injector injector;

    private final Context context;
    /**
     * Tied to this injector: if getInjector replaces the injector, the new one has a new bus, and
     * subscribers of the old bus no longer receive what is posted on it.
     */
    private final IBus bus = new OttoBus();
    private final EngineModule engineModule = new EngineModule();

    private Injector(Context context) {
        this.context = context;
    }

    public static synchronized Injector getInjector(Context context) {
        // Prefers the application context so that different activities of one app map to the same
        // injector. Falls back to the given context when getApplicationContext returns null.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: any other context object discards the cached injector and its bus.
        if (injector == null || injector.context != application) {
            injector = new Injector(application);
        }
        return injector;
    }

    /** The bus of this injector: camera frames and states are posted on it. */
    public IBus getIBus() {
        return bus;
    }

    /** A new MRZ extractor for preview frames; its user destroys it. */
    public BufferedQuickMrzExtractor getBufferedQuickMrzExtractor() {
        // Not cached: each call makes a separate extractor with its own destroyed flag.
        return new BufferedQuickMrzExtractor();
    }

    /** The BER-TLV length and padding helper the data groups parse with. */
    public ApduPadding getCardHelper() {
        // Builds a fresh padding provider on each call, outside any reader's graph.
        return ApduPaddingFactory.create(engineModule, AsnLengthCodecProvider.getInstance()).getApduPadding();
    }

    /**
     * A new passport reader. Its @ConnectionScope parts (connection, authenticator, secure
     * messaging) are made once for this reader, so all its parts share one connection and one
     * secure messaging state.
     */
    @SuppressWarnings("unchecked")
    public INFCTagReader getNFCTagReader() {
        // The padding provider is passed both to the cipher and to the session and file reader
        // below, so all of them draw from the same provider.
        Provider<ApduPadding> padding = ApduPaddingFactory.create(engineModule, AsnLengthCodecProvider.getInstance());
        Provider<BlockCipher> cipher = BlockCipherFactory.create(engineModule, DesCipherProvider.create(padding));
        // DoubleCheck memoizes the transceiver within this graph. The CardSession provider, the
        // executor and the passport reader therefore share one IsoDep connection.
        Provider<CardSession> connection = CardSessionFactory.create(engineModule, DoubleCheck.provider(IsoDepTransceiverFactory.getInstance()));
        // The session is memoized too, so the executor and the passport reader see one secure
        // messaging state. This is needed because the authenticator and the reader must use the
        // same session.
        Provider<CardReader> secureMessaging = SessionProviderFactory.create(engineModule, DoubleCheck.provider(SessionFactory.create(cipher, padding)));
        Provider<ApduCommandSender> sender = ApduCommandSenderFactory.create(engineModule, ApduExecutorFactory.create(secureMessaging, connection));
        // The authenticator is memoized, and it is built over the same sender and cipher that the
        // file reader uses.
        Provider<Authenticator> authenticator = AuthenticatorFactory.create(engineModule, DoubleCheck.provider(BacAuthenticatorProvider.create(sender, cipher)));
        Provider<SecureChannel> fileReader = SecureChannelFactory.create(engineModule, ElementaryFileReaderFactory.create(sender, padding));
        // Assembles the reader from the shared connection, sender, authenticator, session and file
        // reader, then unwraps it through TagReaderFactory.
        return TagReaderFactory.create(engineModule, PassportNfcReaderFactory.create(connection, sender, authenticator, secureMessaging, fileReader)).getTagReader();
    }
}
