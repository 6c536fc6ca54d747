/*
 * Feeds an IsoDepTransceiver to EngineModule.provideCardSession and exposes the result as a
 * javax.inject Provider. The static create builds the factory, and createCardSession applies the
 * module to a transceiver the caller supplies.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CardSession from an IsoDepTransceiver through EngineModule.provideCardSession;
 * transceiverProvider is called anew on each get().
 */
public final class CardSessionFactory implements Provider {
    
    public CardSessionFactory(EngineModule module, Provider<IsoDepTransceiver> transceiverProvider) {
        this.module = module;
        this.transceiverProvider = transceiverProvider;
    }

    /**
     * Returns Object since Provider is raw; the typed value comes from getCardSession.
     */
    @Override
    public Object get() {
        CardSession instance = getCardSession();

        return instance;
    }

    public CardSession getCardSession() {
        // Whether sessions are shared depends on transceiverProvider and the module, since this
        // method keeps no instance itself; it throws NullPointerException when the module returns
        // null.
        return Preconditions.checkNotNull(module.provideCardSession(transceiverProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CardSessionFactory create(EngineModule m,
            Provider<IsoDepTransceiver> transceiverProvider) {
        return new CardSessionFactory(m, transceiverProvider);
    }

    public static CardSession createCardSession(EngineModule m,
            IsoDepTransceiver transceiver) {
        return Preconditions.checkNotNull(m.provideCardSession(transceiver),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<IsoDepTransceiver> transceiverProvider;
}
