package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies BlockCipher from a DesCipher through EngineModule.provideBrightnessMeter; each get()
 * calls brightnessMeterProvider again.
 */
public final class BrightnessMeterFactory implements Provider {
    public BrightnessMeterFactory(EngineModule module, Provider<DesCipher> brightnessMeterProvider) {
        this.module = module;
        this.brightnessMeterProvider = brightnessMeterProvider;
    }
    
    @Override
    public Object get() {
        BlockCipher instance = getBrightnessMeter();
        
        return instance;
    }

    public BlockCipher getBrightnessMeter() {
        // Throws NullPointerException with this message if the module returns null, so
        // getBrightnessMeter never returns null.
        return Preconditions.checkNotNull(module.provideBrightnessMeter(brightnessMeterProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BrightnessMeterFactory create(EngineModule m,
            Provider<DesCipher> brightnessMeterProvider) {
        return new BrightnessMeterFactory(m, brightnessMeterProvider);
    }

    /**
     * Static variant for callers already holding a DesCipher.
     */
    public static BlockCipher createBrightnessMeter(EngineModule m,
            DesCipher brightnessMeter) {
        return Preconditions.checkNotNull(m.provideBrightnessMeter(brightnessMeter),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<DesCipher> brightnessMeterProvider;
}
