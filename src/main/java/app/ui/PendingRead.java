package app.ui;

import java.util.concurrent.CountDownLatch;

/**
 * A read waiting for its GATT callback: the callback fills ok and data, then opens the latch.
 */
public final class PendingRead {
    public final boolean[] ok;
    public final byte[][] data;
    public final CountDownLatch latch;

    public PendingRead(boolean[] ok, byte[][] data, CountDownLatch latch) {
        this.ok = ok;
        this.data = data;
        this.latch = latch;
    }
}
