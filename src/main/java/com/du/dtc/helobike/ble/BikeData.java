package com.du.dtc.helobike.ble;

/**
 * Live state of the bike the service shows in its notification.
 */
public final class BikeData {
    /** While true, the notification carries the mute-alarm action. */
    public volatile boolean isAlarmSounding;
}
