package com.du.dtc.helobike.model;

import java.util.Arrays;

/**
 * Connection lifecycle states; only READY counts as connected.
 */
public enum ConnectionState {
    BLUETOOTH_OFF("Bluetooth t\u1eaft"),
    DISCONNECTED(""),
    SCANNING("\u0110ang qu\u00e9t..."),
    CONNECTING(""),
    CONNECTED(""),
    AUTHENTICATING("\u0110ang x\u00e1c th\u1ef1c..."),
    PAIRING_REQUIRED(""),
    READY(""),
    ERROR("");

    private final String displayText;

    private ConnectionState(String displayText) {
        this.displayText = displayText;
    }

    public final String getDisplayText() {
        return this.displayText;
    }

    /**
     * True while a connection step is still in progress.
     */
    public final boolean isWorking() {
        return Arrays.asList(SCANNING, CONNECTING, AUTHENTICATING, PAIRING_REQUIRED).contains(this);
    }

    public final boolean isConnected() {
        return this == READY;
    }
}
