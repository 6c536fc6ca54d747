/*
 * Bridges EngineModule.provideBlockCipher to a javax.inject Provider for BlockCipher. The instance
 * path fetches a DesCipher from its provider per request, and the static createBlockCipher path
 * takes one the caller already has; both apply the same null check.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies BlockCipher from a DesCipher through EngineModule.provideBlockCipher; each get()
 * calls cipherProvider again.
 */
public final class BlockCipherFactory implements Provider {
    public BlockCipherFactory(EngineModule module, Provider<DesCipher> cipherProvider) {
        this.module = module;
        this.cipherProvider = cipherProvider;
    }
    
    /**
     * Provider is implemented raw, so this returns Object; typed callers use getBlockCipher.
     */
    @Override
    public Object get() {
        BlockCipher instance = getBlockCipher();
        
        return instance;
    }

    public BlockCipher getBlockCipher() {
        // Throws NullPointerException with this message if the module returns null, so
        // getBlockCipher never returns null.
        return Preconditions.checkNotNull(module.provideBlockCipher(cipherProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BlockCipherFactory create(EngineModule m,
            Provider<DesCipher> cipherProvider) {
        return new BlockCipherFactory(m, cipherProvider);
    }

    /**
     * Skips the provider entirely, so whether the DesCipher is shared is up to the caller; a null
     * module result throws NullPointerException.
     */
    public static BlockCipher createBlockCipher(EngineModule m,
            DesCipher cipher) {
        return Preconditions.checkNotNull(m.provideBlockCipher(cipher),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<DesCipher> cipherProvider;
}
