/*
 * Wraps EngineModule.provideApduCommandSender for dependency injection. A container calls create
 * once and then get on each injection; get delegates to getApduCommandSender, which fetches a
 * fresh executor and null-checks what the module returns.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApduCommandSender from an ApduExecutor through EngineModule.provideApduCommandSender;
 * executorProvider is called again on each get().
 */
public final class ApduCommandSenderFactory implements Provider {
    
    public ApduCommandSenderFactory(EngineModule module, Provider<ApduExecutor> executorProvider) {
        this.module = module;
        this.executorProvider = executorProvider;
    }

    /**
     * Returns Object because the class implements the raw Provider type; callers that need the
     * typed value use getApduCommandSender.
     */
    @Override
    public Object get() {
        ApduCommandSender instance = getApduCommandSender();

        return instance;
    }

    public ApduCommandSender getApduCommandSender() {
        // A null result throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideApduCommandSender(executorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same as the constructor: the module and provider are stored as given, and neither is called
     * until get.
     */
    public static ApduCommandSenderFactory create(EngineModule m,
            Provider<ApduExecutor> executorProvider) {
        return new ApduCommandSenderFactory(m, executorProvider);
    }

    /**
     * Same check for callers already holding an ApduExecutor.
     */
    public static ApduCommandSender createApduCommandSender(EngineModule m,
            ApduExecutor executor) {
        return Preconditions.checkNotNull(m.provideApduCommandSender(executor),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Set once in the constructor; the factory caches no sender, so whether get returns a new one
     * is up to the module.
     */
    private final EngineModule module;
    private final Provider<ApduExecutor> executorProvider;
}
