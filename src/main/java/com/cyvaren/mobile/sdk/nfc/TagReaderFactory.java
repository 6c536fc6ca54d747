/*
 * Supplies the INFCTagReader binding by taking a PassportNfcReader from its provider and passing
 * it through EngineModule.provideTagReader. The instance path via get and the static
 * createTagReader both reject a null result with Dagger's Preconditions.checkNotNull, which throws
 * NullPointerException with the given message. A reader is requested anew on each call.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.ken.engines.INFCTagReader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TagReaderFactory implements Provider {
    public TagReaderFactory(EngineModule module, Provider<PassportNfcReader> tagReaderProvider) {
        this.module = module;
        this.tagReaderProvider = tagReaderProvider;
    }
    
    @Override
    public Object get() {
        INFCTagReader instance = getTagReader();
        
        return instance;
    }

    public INFCTagReader getTagReader() {
        return Preconditions.checkNotNull(module.provideTagReader(tagReaderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TagReaderFactory create(EngineModule m,
            Provider<PassportNfcReader> tagReaderProvider) {
        return new TagReaderFactory(m, tagReaderProvider);
    }

    /**
     * Static variant for callers that already hold a reader, and no provider is consulted.
     */
    public static INFCTagReader createTagReader(EngineModule m,
            PassportNfcReader tagReader) {
        return Preconditions.checkNotNull(m.provideTagReader(tagReader),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<PassportNfcReader> tagReaderProvider;    
}
