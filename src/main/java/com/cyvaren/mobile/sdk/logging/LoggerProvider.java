/*
 * Supplies SdkLogger objects through a shared singleton provider; get and createLogger each build
 * a new SdkLogger per call.
 */
package com.cyvaren.mobile.sdk.logging;

public final class LoggerProvider
        implements javax.inject.Provider {
    private static final LoggerProvider INSTANCE = new LoggerProvider();

    public static LoggerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return createLogger();
    }

    public SdkLogger createLogger() {
        return new SdkLogger();
    }
}
