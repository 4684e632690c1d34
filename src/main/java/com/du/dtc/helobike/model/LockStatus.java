/*
 * Decodes a raw lock status payload into one of four states and reports whether the bike counts as
 * locked, plus a display text. Locked, Armed and Unlocked are shared singletons told apart by
 * type. Unknown carries the hex text of bytes that match no known pattern, and Companion.fromBytes
 * is the decoding path that chooses among them.
 */
package com.du.dtc.helobike.model;

import java.util.Arrays;

/**
 * Lock state decoded from the raw lock status bytes.
 */
public abstract class LockStatus {

    /**
     * The int argument is ignored; each nested subclass passes 0, and this constructor only
     * delegates to the private one.
     */
    public LockStatus(int i) {
        this();
    }

    private LockStatus() {
    }

    /**
     * Armed counts as locked too, so only Unlocked and Unknown return false.
     */
    public boolean isLocked() {
        return this instanceof LockStatus.Locked || this instanceof LockStatus.Armed;
    }

    public String getDisplayText() {
        if (this instanceof LockStatus.Unlocked) {
            return "";
        } else if (this instanceof LockStatus.Locked) {
            return "";
        } else if (this instanceof LockStatus.Armed) {
            return "";
        } else {
            if (this instanceof LockStatus.Unknown) {
                // For Unknown, the text ends with the hex form of the raw bytes followed by a
                // closing parenthesis.
                return "" + ((LockStatus.Unknown) this).getRawHex() + ")";
            }
        }
        return "";
    }

    public static final class Locked extends LockStatus {

        public static final LockStatus.Locked INSTANCE = new LockStatus.Locked();

        private Locked() {
            super(0);
        }

        @Override
        public String toString() {
            return "Locked";
        }
    }

    public static final class Armed extends LockStatus {

        public static final LockStatus.Armed INSTANCE = new LockStatus.Armed();

        private Armed() {
            super(0);
        }

        @Override
        public String toString() {
            return "Armed";
        }
    }

    public static final class Unlocked extends LockStatus {

        public static final LockStatus.Unlocked INSTANCE = new LockStatus.Unlocked();

        private Unlocked() {
            super(0);
        }

        @Override
        public String toString() {
            return "Unlocked";
        }
    }

    public static final class Unknown extends LockStatus {
        private final String rawHex;

        public Unknown(String rawHex) {
            super(0);
            this.rawHex = rawHex;
        }

        public String getRawHex() {
            return rawHex;
        }

        @Override
        public String toString() {
            return "Unknown(rawHex=" + rawHex + ")";
        }
    }

    public static final class Companion {

        /**
         * Matching compares the whole array. One zero byte, two zero bytes or a single 48 give
         * Locked; a single 2 or 49 gives Unlocked; a single 7 gives Armed. For example, {2} yields
         * Unlocked, but {2, 0} matches nothing and becomes Unknown.
         */
        public static LockStatus fromBytes(byte[] data) {
            // Null or empty input is read as Locked rather than Unknown.
            if (data != null && data.length != 0) {
                if (Arrays.equals(data, new byte[]{0}) || Arrays.equals(data, new byte[]{0, 0})) {
                    return LockStatus.Locked.INSTANCE;
                } else if (!Arrays.equals(data, new byte[]{48}) && !Arrays.equals(data, new byte[]{})) {
                    if (!Arrays.equals(data, new byte[]{2}) && !Arrays.equals(data, new byte[]{})) {
                        if (!Arrays.equals(data, new byte[]{49}) && !Arrays.equals(data, new byte[]{})) {
                            if (!Arrays.equals(data, new byte[]{7}) && !Arrays.equals(data, new byte[]{})) {
                                // Each call builds a fresh Unknown, so compare its rawHex rather
                                // than testing identity.
                                return new LockStatus.Unknown(BikeStateKt.toHexString(data));
                            } else {
                                return LockStatus.Armed.INSTANCE;
                            }
                        } else {
                            return LockStatus.Unlocked.INSTANCE;
                        }
                    } else {
                        return LockStatus.Unlocked.INSTANCE;
                    }
                } else {
                    return LockStatus.Locked.INSTANCE;
                }
            } else {
                return LockStatus.Locked.INSTANCE;
            }
        }
    }
}
