package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.Authenticator;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider of Authenticator backed by BacAuthenticator; each get() calls processorProvider again
 * and passes the result through EngineModule.provideProcessor.
 */
public final class ProcessorFactory implements Provider {
    
    public ProcessorFactory(EngineModule module, Provider<BacAuthenticator> processorProvider) {
        this.module = module;
        this.processorProvider = processorProvider;
    }

    @Override
    public Object get() {
        Authenticator instance = getProcessor();

        return instance;
    }

    public Authenticator getProcessor() {
        // A null from the module throws NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(module.provideProcessor(processorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProcessorFactory create(EngineModule m,
            Provider<BacAuthenticator> processorProvider) {
        return new ProcessorFactory(m, processorProvider);
    }

    public static Authenticator createProcessor(EngineModule m,
            BacAuthenticator processor) {
        return Preconditions.checkNotNull(m.provideProcessor(processor),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<BacAuthenticator> processorProvider;
}
