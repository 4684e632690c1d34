/*
 * Static helper that builds a string from a byte array. A null or zero-length array returns an
 * empty string without allocating a builder.
 */
package com.du.dtc.helobike.model;

public final class BikeStateKt {

    private BikeStateKt() {
    }

    public static String toHexString(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("", b));
            }
            return sb.toString();
        }
        return "";
    }
}
