package com.cyvaren.mobile.sdk._internal.impl.event;

/**
 * Posted when the device becomes stable or starts moving.
 */
public class StabilityBusEvent {
    private final boolean stable;

    public StabilityBusEvent(boolean stable) {
        this.stable = stable;
    }

    public boolean isStable() {
        return stable;
    }
}
