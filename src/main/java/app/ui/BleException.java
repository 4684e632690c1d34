package app.ui;

/**
 * A BLE step that failed: no link, a characteristic missing, or a read or write that failed.
 */
public final class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
