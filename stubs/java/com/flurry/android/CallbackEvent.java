/* Stand-in for the Flurry AppCircle callback event (not rebuilt): carries only its type code. */
package com.flurry.android;

public final class CallbackEvent {
    private final int type;

    public CallbackEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
