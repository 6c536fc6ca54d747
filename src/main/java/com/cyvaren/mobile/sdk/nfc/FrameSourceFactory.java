package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CardSession from an IsoDepTransceiver through EngineModule.provideFrameSource;
 * frameSourceProvider is called anew on each get().
 */
public final class FrameSourceFactory implements Provider {
    
    public FrameSourceFactory(EngineModule module, Provider<IsoDepTransceiver> frameSourceProvider) {
        this.module = module;
        this.frameSourceProvider = frameSourceProvider;
    }

    @Override
    public Object get() {
        CardSession instance = getFrameSource();

        return instance;
    }

    public CardSession getFrameSource() {
        // A null result throws NullPointerException rather than reaching callers.
        return Preconditions.checkNotNull(module.provideFrameSource(frameSourceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FrameSourceFactory create(EngineModule m,
            Provider<IsoDepTransceiver> frameSourceProvider) {
        return new FrameSourceFactory(m, frameSourceProvider);
    }

    /**
     * Takes a ready IsoDepTransceiver, bypassing any provider.
     */
    public static CardSession createFrameSource(EngineModule m,
            IsoDepTransceiver frameSource) {
        return Preconditions.checkNotNull(m.provideFrameSource(frameSource),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<IsoDepTransceiver> frameSourceProvider;
}
