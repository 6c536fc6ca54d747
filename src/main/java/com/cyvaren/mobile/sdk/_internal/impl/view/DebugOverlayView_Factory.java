/*
 * Provider that builds a new DebugOverlayView from the context provider on every get; create is a
 * static shortcut for the constructor.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;

public final class DebugOverlayView_Factory implements javax.inject.Provider<DebugOverlayView> {
    private final javax.inject.Provider<Context> contextProvider;

    @Override
	public DebugOverlayView get()
    {
        return createInstance();
    }

    public static DebugOverlayView_Factory create(javax.inject.Provider<Context> contextProvider) {
        return new DebugOverlayView_Factory(contextProvider);
    }

	public DebugOverlayView createInstance() {
        return new DebugOverlayView(this.contextProvider.get());
    }

    public DebugOverlayView_Factory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }
}
