/*
 * Maps an RSSI reading to one of four strength levels, each carrying a numeric level from 4 down
 * to 1 and a label.
 */
package com.du.dtc.helobike.model;

/**
 * Signal strength levels derived from RSSI.
 */
public enum SignalStrength {
    EXCELLENT(4, ""),
    GOOD(3, ""),
    FAIR(2, "Trung b\u00ecnh"),
    WEAK(1, "");

    private final int level;
    private final String label;

    private SignalStrength(int level, String label) {
        this.level = level;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final int getLevel() {
        return this.level;
    }

    public static final class Companion {

        public static SignalStrength fromRssi(int rssi) {
            // Thresholds are inclusive and checked from strongest down. For example, -50 gives
            // EXCELLENT, -70 gives FAIR (below -65 but at least -80) and -81 gives WEAK.
            if (rssi >= -50) {
                return SignalStrength.EXCELLENT;
            }
            if (rssi >= -65) {
                return SignalStrength.GOOD;
            }
            if (rssi >= -80) {
                return SignalStrength.FAIR;
            }
            return SignalStrength.WEAK;
        }
    }
}
