/*
 * Supplies CaptureMessageView instances. Each get builds a new view from the provided context,
 * then assigns the frame ticker, capture layout, presenter and orientation helper through the
 * members injector's static setters, asking each provider once per view. newView builds a view
 * with none of those set, so its caller must assign them before the view is attached or drawn.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;

import com.cyvaren.mobile.sdk._internal.capture.MessagePresenter;
import com.cyvaren.mobile.sdk._internal.view.CaptureLayout;
import com.cyvaren.mobile.sdk._internal.view.FrameTicker;
import com.cyvaren.mobile.sdk._internal.view.OrientationHelper;

public final class CaptureMessageView_Factory implements javax.inject.Provider<CaptureMessageView> {
    private final javax.inject.Provider<FrameTicker> frameTickerProvider;
    /**
     * Supplies the CaptureLayout that goes into the view's captureLayout field.
     */
    private final javax.inject.Provider<CaptureLayout> overlayInfoProvider;
    private final javax.inject.Provider<MessagePresenter> presenterProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<OrientationHelper> orientationHelperProvider;

    @Override
	public CaptureMessageView get()
    {
        return createInstance();
    }

    public static CaptureMessageView newView(Context context) {
        return new CaptureMessageView(context);
    }

    /**
     * Same argument order as the constructor: context first, then ticker, layout, presenter and
     * orientation helper.
     */
    public static CaptureMessageView_Factory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<FrameTicker> frameTickerProvider, javax.inject.Provider<CaptureLayout> overlayInfoProvider, javax.inject.Provider<MessagePresenter> presenterProvider, javax.inject.Provider<OrientationHelper> orientationHelperProvider) {
        return new CaptureMessageView_Factory(contextProvider, frameTickerProvider, overlayInfoProvider, presenterProvider, orientationHelperProvider);
    }

	public CaptureMessageView createInstance() {
        // The View constructor needs the context, so it is resolved first, and the four setters
        // run on the built view afterwards.
        CaptureMessageView instance = new CaptureMessageView(this.contextProvider.get());
        CaptureMessageView_MembersInjector.injectFrameTicker(instance, this.frameTickerProvider.get());
        CaptureMessageView_MembersInjector.injectOverlayInfo(instance, this.overlayInfoProvider.get());
        CaptureMessageView_MembersInjector.injectPresenter(instance, this.presenterProvider.get());
        CaptureMessageView_MembersInjector.injectOrientationHelper(instance, this.orientationHelperProvider.get());
        return instance;
    }

    public CaptureMessageView_Factory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<FrameTicker> frameTickerProvider, javax.inject.Provider<CaptureLayout> overlayInfoProvider, javax.inject.Provider<MessagePresenter> presenterProvider, javax.inject.Provider<OrientationHelper> orientationHelperProvider) {
        this.contextProvider = contextProvider;
        this.frameTickerProvider = frameTickerProvider;
        this.overlayInfoProvider = overlayInfoProvider;
        this.presenterProvider = presenterProvider;
        this.orientationHelperProvider = orientationHelperProvider;
    }
}
