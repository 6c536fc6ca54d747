package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApduCommandSender from an ApduExecutor through EngineModule.provideReaderConfig;
 * readerConfigProvider is called again on each get().
 */
public final class ReaderConfigFactory implements Provider {
    
    public ReaderConfigFactory(EngineModule module, Provider<ApduExecutor> readerConfigProvider) {
        this.module = module;
        this.readerConfigProvider = readerConfigProvider;
    }

    @Override
    public Object get() {
        ApduCommandSender instance = getReaderConfig();

        return instance;
    }

    public ApduCommandSender getReaderConfig() {
        // A null result throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideReaderConfig(readerConfigProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ReaderConfigFactory create(EngineModule m,
            Provider<ApduExecutor> readerConfigProvider) {
        return new ReaderConfigFactory(m, readerConfigProvider);
    }

    /**
     * Same check for callers already holding an ApduExecutor.
     */
    public static ApduCommandSender createReaderConfig(EngineModule m,
            ApduExecutor readerConfig) {
        return Preconditions.checkNotNull(m.provideReaderConfig(readerConfig),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<ApduExecutor> readerConfigProvider;
}
