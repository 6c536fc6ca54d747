package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;

/**
 * Creates a DebugOverlayView from the provided context. No fields are injected after construction.
 */
public final class DebugOverlayView_Factory implements n.a.a<DebugOverlayView> {
    private final n.a.a<Context> contextProvider;

    @Override
	public DebugOverlayView get()
    {
        return createInstance();
    }

    public static DebugOverlayView_Factory create(n.a.a<Context> contextProvider) {
        return new DebugOverlayView_Factory(contextProvider);
    }

	public DebugOverlayView createInstance() {
        return new DebugOverlayView(this.contextProvider.get());
    }

    public DebugOverlayView_Factory(n.a.a<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }
}
