/*
 * A contract for a view showing one capture message at a time. Each message has a listener told
 * when it starts and stops; the longer overloads add a display duration and a persist flag.
 * isMessageDisplayed reports whether one is showing, and clear removes it.
 */
package com.cyvaren.mobile.sdk._internal.view;

import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage;

/** A view that shows capture messages one at a time. */
public interface IMessageView {
    void showMessage(CaptureMessage message, IMessageListener listener);

    void showMessage(CaptureMessage message, IMessageListener listener, int displayDuration);

    void showMessage(CaptureMessage message, IMessageListener listener, int displayDuration, boolean persist);

    void clear();

    View getView();

    boolean isMessageDisplayed();
}
