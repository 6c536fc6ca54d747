package com.cyvaren.mobile.sdk._internal.impl.event;

/**
 * Posted when the camera gains or loses focus.
 */
public class FocusChangedBusEvent {
    public final boolean focused;

    public FocusChangedBusEvent(boolean focused) {
        this.focused = focused;
    }
}
