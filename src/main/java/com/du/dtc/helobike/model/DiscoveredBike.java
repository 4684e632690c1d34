/*
 * Value object for a bike seen during a scan, holding its address, its name and a signal reading
 * that setRssi can overwrite as newer readings arrive.
 */
package com.du.dtc.helobike.model;

import java.util.Objects;

/**
 * A discovered bike; the RSSI is mutable so it can be refreshed in place.
 */
public final class DiscoveredBike {
    private final String address;
    private final String name;
    private int rssi;

    public DiscoveredBike(String address, String name, int rssi) {
        // A null address or name becomes an empty string, so the getters never return null.
        this.address = address != null ? address : "";
        this.name = name != null ? name : "";
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DiscoveredBike)) {
            return false;
        } else {
            DiscoveredBike other = (DiscoveredBike) o;
            if (!Objects.equals(this.address, other.address)) {
                return false;
            } else if (!Objects.equals(this.name, other.name)) {
                return false;
            } else {
                // The signal reading takes part in equality, so the same address and name at -60
                // and at -70 compare unequal.
                return this.rssi == other.rssi;
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, name, rssi);
    }

    /**
     * Because rssi feeds hashCode, calling this on an instance stored in a HashSet or used as a
     * HashMap key changes its hash while it is stored.
     */
    public void setRssi(int value) {
        this.rssi = value;
    }

    @Override
    public String toString() {
        return "DiscoveredBike(address=" + address + ", name=" + name + ", rssi=" + rssi + ")";
    }
}
