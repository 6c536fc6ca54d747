/*
 * Assigns the four package-private dependency fields of an existing CaptureMessageView.
 * injectMembers delegates to injectFields, which takes one fresh value from each provider and
 * passes it to the matching static setter. The factory calls those same setters directly after
 * constructing a view. The setters write the fields without checks, so null values pass straight
 * through, and the class must share the view's package to reach them.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import com.cyvaren.mobile.sdk._internal.capture.MessagePresenter;
import com.cyvaren.mobile.sdk._internal.view.CaptureLayout;
import com.cyvaren.mobile.sdk._internal.view.FrameTicker;
import com.cyvaren.mobile.sdk._internal.view.OrientationHelper;

public final class CaptureMessageView_MembersInjector implements dagger.MembersInjector<CaptureMessageView> {
    private final javax.inject.Provider<FrameTicker> frameTickerProvider;
    private final javax.inject.Provider<CaptureLayout> overlayInfoProvider;
    private final javax.inject.Provider<MessagePresenter> presenterProvider;
    private final javax.inject.Provider<OrientationHelper> orientationHelperProvider;

    /**
     * Assigns the ticker, layout, presenter and orientation helper in that order, asking each
     * provider once per call.
     */
    public void injectFields(CaptureMessageView instance) {
        injectFrameTicker(instance, this.frameTickerProvider.get());
        injectOverlayInfo(instance, this.overlayInfoProvider.get());
        injectPresenter(instance, this.presenterProvider.get());
        injectOrientationHelper(instance, this.orientationHelperProvider.get());
    }

    public static dagger.MembersInjector<CaptureMessageView> create(javax.inject.Provider<FrameTicker> frameTickerProvider, javax.inject.Provider<CaptureLayout> overlayInfoProvider, javax.inject.Provider<MessagePresenter> presenterProvider, javax.inject.Provider<OrientationHelper> orientationHelperProvider) {
        return new CaptureMessageView_MembersInjector(frameTickerProvider, overlayInfoProvider, presenterProvider, orientationHelperProvider);
    }

    /**
     * Static, so the factory can use these setters without an injector instance.
     */
    public static void injectOrientationHelper(CaptureMessageView instance, OrientationHelper orientationHelper) {
        instance.orientationHelper = orientationHelper;
    }

    public static void injectFrameTicker(CaptureMessageView instance, FrameTicker frameTicker) {
        instance.frameTicker = frameTicker;
    }

    /**
     * Despite the overlayInfo name, this fills the captureLayout field.
     */
    public static void injectOverlayInfo(CaptureMessageView instance, CaptureLayout captureLayout) {
        instance.captureLayout = captureLayout;
    }

    public static void injectPresenter(CaptureMessageView instance, MessagePresenter messagePresenter) {
        instance.messagePresenter = messagePresenter;
    }

    @Override
	public void injectMembers(CaptureMessageView captureMessageView) {
        injectFields(captureMessageView);
    }

    public CaptureMessageView_MembersInjector(javax.inject.Provider<FrameTicker> frameTickerProvider, javax.inject.Provider<CaptureLayout> overlayInfoProvider, javax.inject.Provider<MessagePresenter> presenterProvider, javax.inject.Provider<OrientationHelper> orientationHelperProvider) {
        this.frameTickerProvider = frameTickerProvider;
        this.overlayInfoProvider = overlayInfoProvider;
        this.presenterProvider = presenterProvider;
        this.orientationHelperProvider = orientationHelperProvider;
    }
}
