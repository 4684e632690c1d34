/*
 * Immutable, value-compared record of a bike's static identity: name, serial, model, firmware and
 * device token. Each field is guaranteed non-null, so getters, equals and isEmpty never meet a
 * null.
 */
package com.du.dtc.helobike.model;

import java.util.Objects;

/**
 * Static bike information; null values are stored as empty strings.
 */
public final class BikeInfo {
    /**
     * All five fields are never null, because the constructor replaces a null argument with an
     * empty string.
     */
    private final String name;
    private final String serial;
    private final String model;
    private final String firmware;
    private final String deviceToken;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof BikeInfo)) {
            return false;
        } else {
            BikeInfo other = (BikeInfo) o;
            if (!Objects.equals(this.name, other.name)) {
                return false;
            } else if (!Objects.equals(this.serial, other.serial)) {
                return false;
            } else if (!Objects.equals(this.model, other.model)) {
                return false;
            } else if (!Objects.equals(this.firmware, other.firmware)) {
                return false;
            } else {
                // Equality covers all five fields. Two bikes that differ only in deviceToken are
                // therefore unequal, even though isEmpty gives the same answer for both.
                return Objects.equals(this.deviceToken, other.deviceToken);
            }
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, serial, model, firmware, deviceToken);
    }

    public boolean isEmpty() {
        // Only name, serial and model are checked. A bike with just firmware or deviceToken set
        // still counts as empty, and the no-argument constructor always produces an empty one.
        return name.isEmpty() && serial.isEmpty() && model.isEmpty();
    }

    @Override
    public String toString() {
        return "BikeInfo(name=" + name + ", serial=" + serial + ", model=" + model + ", firmware=" + firmware + ", deviceToken=" + deviceToken + ")";
    }

    public BikeInfo(String name, String serial, String model, String firmware, String deviceToken) {
        this.name = name != null ? name : "";
        this.serial = serial != null ? serial : "";
        this.model = model != null ? model : "";
        this.firmware = firmware != null ? firmware : "";
        this.deviceToken = deviceToken != null ? deviceToken : "";
    }

    public BikeInfo() {
        // Passing empty strings rather than nulls gives the same result, since the main
        // constructor maps null to an empty string anyway.
        this("", "", "", "", "");
    }
}
