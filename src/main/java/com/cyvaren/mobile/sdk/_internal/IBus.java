package com.cyvaren.mobile.sdk._internal;

/**
 * The SDK's event bus: subscribers' annotated methods receive the events posted.
 */
public interface IBus {
    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
