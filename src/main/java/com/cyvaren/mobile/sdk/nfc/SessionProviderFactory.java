/*
 * Supplies the CardReader binding by taking a SecureMessenger from its provider and passing it
 * through EngineModule.provideSession. The instance path via get and the static
 * createSessionProvider both reject a null result with Dagger's Preconditions.checkNotNull, which
 * throws NullPointerException with the given message. A messenger is requested anew on each call.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.CardReader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionProviderFactory implements Provider {
    public SessionProviderFactory(EngineModule module, Provider<SecureMessenger> sessionProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
    }
    
    @Override
    public Object get() {
        CardReader instance = getSessionProvider();
        
        return instance;
    }

    public CardReader getSessionProvider() {
        return Preconditions.checkNotNull(module.provideSession(sessionProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SessionProviderFactory create(EngineModule m,
            Provider<SecureMessenger> sessionProvider) {
        return new SessionProviderFactory(m, sessionProvider);
    }

    /**
     * Static variant for callers that already hold a messenger, and no provider is consulted.
     */
    public static CardReader createSessionProvider(EngineModule m,
            SecureMessenger session) {
        return Preconditions.checkNotNull(m.provideSession(session),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;    
    private final Provider<SecureMessenger> sessionProvider;
}
