/*
 * Immutable holder for four optional battery readings: voltage, current, state of charge and cycle
 * count. Two instances are equal when all four values match.
 */
package com.du.dtc.helobike.model;

import java.util.Objects;

public final class BatteryTelemetry {
    /**
     * Each reading is a boxed Double and may be null, meaning no value was supplied; the
     * no-argument constructor leaves all four null.
     */
    private final Double voltage;
    private final Double current;
    private final Double soc;
    private final Double cycles;

    public BatteryTelemetry() {
        this(null, null, null, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BatteryTelemetry)) {
            return false;
        } else {
            BatteryTelemetry telemetry = (BatteryTelemetry) other;
            // Objects.equals treats two nulls as equal, so two instances missing the same readings
            // still compare equal.
            if (!Objects.equals(this.voltage, telemetry.voltage)) {
                return false;
            } else if (!Objects.equals(this.current, telemetry.current)) {
                return false;
            } else if (!Objects.equals(this.soc, telemetry.soc)) {
                return false;
            } else {
                return Objects.equals(this.cycles, telemetry.cycles);
            }
        }
    }

    public Double getCurrent() {
        return current;
    }

    public Double getCycles() {
        return cycles;
    }

    public Double getSoc() {
        return soc;
    }

    public Double getVoltage() {
        return voltage;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal instances always produce
        // the same hash code.
        return Objects.hash(voltage, current, soc, cycles);
    }

    @Override
    public String toString() {
        return "BatteryTelemetry(voltage=" + voltage + ", current=" + current + "" + soc + ", cycles=" + cycles + ")";
    }

    public BatteryTelemetry(
            Double voltage, Double current, Double soc, Double cycles) {
        this.voltage = voltage;
        this.current = current;
        this.soc = soc;
        this.cycles = cycles;
    }
}
