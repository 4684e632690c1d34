/*
 * Immutable snapshot of four dashboard readings: odometer, speed and two temperatures.
 * Companion.fromBytes decodes them from a raw payload, and the constructor takes floats that are
 * already decoded.
 */
package com.du.dtc.helobike.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DashboardTelemetry {
    private final float odometerKm;
    private final float speedKmh;
    private final float motorTemp;
    private final float controllerTemp;

    public DashboardTelemetry(float odometerKm, float speedKmh, float motorTemp, float controllerTemp) {
        this.odometerKm = odometerKm;
        this.speedKmh = speedKmh;
        this.motorTemp = motorTemp;
        this.controllerTemp = controllerTemp;
    }

    public float getControllerTemp() {
        return controllerTemp;
    }

    public float getMotorTemp() {
        return motorTemp;
    }

    public float getOdometerKm() {
        return odometerKm;
    }

    public float getSpeedKmh() {
        return speedKmh;
    }

    @Override
    public String toString() {
        return "DashboardTelemetry(odometerKm=" + odometerKm + ", speedKmh=" + speedKmh + ", motorTemp=" + motorTemp + ", controllerTemp=" + controllerTemp + ")";
    }

    public static final class Companion {
        // Little-endian floats at byte offsets 0, 4, 20 and 24; shorter payloads yield all zeros.
        public static DashboardTelemetry fromBytes(byte[] data) {
            // The length check requires 40 bytes even though the last float read ends at byte 28,
            // so a 30-byte payload also takes the all-zero branch.
            if (data != null && data.length >= 40) {
                // getFloat with an index is an absolute read that ignores the buffer position. The
                // four reads therefore do not depend on each other or on their order.
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                return new DashboardTelemetry(buffer.getFloat(0), buffer.getFloat(4), buffer.getFloat(20), buffer.getFloat(24));
            } else {
                // A zero result cannot be told apart from a real reading of zero speed or
                // odometer.
                return new DashboardTelemetry(0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
    }
}
