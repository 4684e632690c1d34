package app.ui;

import java.util.concurrent.CountDownLatch;

/**
 * A write waiting for its GATT callback: the callback fills ok, then opens the latch.
 */
public final class PendingWrite {
    public final boolean[] ok;
    public final CountDownLatch latch;

    public PendingWrite(boolean[] ok, CountDownLatch latch) {
        this.ok = ok;
        this.latch = latch;
    }
}
