package com.cyvaren.mobile.sdk._internal.impl;

import com.cyvaren.mobile.sdk._internal.IBus;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * IBus over Otto. Camera frames and states are posted from any thread, so no thread is enforced.
 */
public class OttoBus implements IBus {
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    @Override
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        bus.post(event);
    }
}
