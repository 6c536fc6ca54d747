/*
 * Wraps EngineModule.provideAuthenticator as a javax.inject Provider. The constructor or create
 * keeps the module and a BacAuthenticator provider, and getAuthenticator runs the module on
 * whatever that provider yields; createAuthenticator skips the provider and takes a
 * BacAuthenticator directly.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.Authenticator;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider of Authenticator backed by BacAuthenticator; each get() calls authenticatorProvider again
 * and passes the result through EngineModule.provideAuthenticator.
 */
public final class AuthenticatorFactory implements Provider {
    
    public AuthenticatorFactory(EngineModule module, Provider<BacAuthenticator> authenticatorProvider) {
        this.module = module;
        this.authenticatorProvider = authenticatorProvider;
    }

    /**
     * Returns Object because Provider is used raw; getAuthenticator gives the typed result.
     */
    @Override
    public Object get() {
        Authenticator instance = getAuthenticator();

        return instance;
    }

    public Authenticator getAuthenticator() {
        // The BacAuthenticator is fetched first and then passed to the module; a null from the
        // module throws NullPointerException with this message instead of being returned.
        return Preconditions.checkNotNull(module.provideAuthenticator(authenticatorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AuthenticatorFactory create(EngineModule m,
            Provider<BacAuthenticator> authenticatorProvider) {
        return new AuthenticatorFactory(m, authenticatorProvider);
    }

    public static Authenticator createAuthenticator(EngineModule m,
            BacAuthenticator authenticator) {
        return Preconditions.checkNotNull(m.provideAuthenticator(authenticator),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<BacAuthenticator> authenticatorProvider;
}
