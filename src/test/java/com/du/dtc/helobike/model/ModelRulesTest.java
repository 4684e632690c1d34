/*
 * Checks the decoding rules of LockStatus.fromBytes and of SignalStrength.fromRssi at each
 * boundary.
 */
package com.du.dtc.helobike.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    @Test
    public void lockStatusFromBytes() {
        // Null, empty, one or two zero bytes, and ASCII '0' all decode to the Locked singleton.
        for (byte[] locked : new byte[][]{null, {}, {0}, {0, 0}, {'0'}}) {
            assertSame(LockStatus.Locked.INSTANCE, LockStatus.Companion.fromBytes(locked));
        }
        assertSame(LockStatus.Unlocked.INSTANCE, LockStatus.Companion.fromBytes(new byte[]{2}));
        assertSame(LockStatus.Unlocked.INSTANCE, LockStatus.Companion.fromBytes(new byte[]{'1'}));
        assertSame(LockStatus.Armed.INSTANCE, LockStatus.Companion.fromBytes(new byte[]{7}));
        // A raw byte 1 is Unknown, unlike ASCII '1'. Three zero bytes are also Unknown, so length
        // matters as well as value.
        assertTrue(LockStatus.Companion.fromBytes(new byte[]{1}) instanceof LockStatus.Unknown);
        assertTrue(LockStatus.Companion.fromBytes(new byte[]{0, 0, 0}) instanceof LockStatus.Unknown);
    }

    @Test
    public void signalStrengthFromRssiBoundaries() {
        // Each pair straddles a cut-off: -50/-51, -65/-66 and -80/-81.
        assertEquals(SignalStrength.EXCELLENT, SignalStrength.Companion.fromRssi(-50));
        assertEquals(SignalStrength.GOOD, SignalStrength.Companion.fromRssi(-51));
        assertEquals(SignalStrength.GOOD, SignalStrength.Companion.fromRssi(-65));
        assertEquals(SignalStrength.FAIR, SignalStrength.Companion.fromRssi(-66));
        assertEquals(SignalStrength.FAIR, SignalStrength.Companion.fromRssi(-80));
        assertEquals(SignalStrength.WEAK, SignalStrength.Companion.fromRssi(-81));
    }
}
