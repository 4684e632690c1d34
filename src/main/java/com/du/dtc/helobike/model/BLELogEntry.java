/*
 * An immutable panel line holding an id, a severity level and the message text; only the level and
 * message have getters.
 */
package com.du.dtc.helobike.model;

/**
 * One line of the BLE log panel.
 */
public final class BLELogEntry {
    private final long id;
    private final LogLevel level;
    private final String message;

    public BLELogEntry(long id, LogLevel level, String message) {
        this.id = id;
        this.level = level;
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * BLE marks radio events such as a found device; ScanCallbackHandler logs scan failures as
     * ERROR.
     */
    public enum LogLevel {
        INFO,
        WARNING,
        ERROR,
        BLE,
        SUCCESS
    }
}
