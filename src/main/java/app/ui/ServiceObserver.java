/*
 * One Observer class serves three BleManager values, chosen by id. Connection state drives the
 * notification text and reconnect scheduling. The authenticated flag starts or stops the
 * keep-alive, and RSSI stops it on a weak signal or restarts it when authenticated. The service's
 * keepAliveWeakSignal flag exempts a forced keep-alive from both stop paths.
 */
package app.ui;

import androidx.lifecycle.Observer;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.model.ConnectionState;

/**
 * BikeBackgroundService's observers of BleManager: 0 connection state, 1 authenticated, 2 RSSI.
 */
public final class ServiceObserver implements Observer<Object> {
    /** Below this RSSI the keep-alive stops, unless it was forced with a weak signal. */
    public static final int WEAK_SIGNAL_DBM = -65;

    public final BikeBackgroundService service;
    public final int id;

    public ServiceObserver(BikeBackgroundService service, int id) {
        this.service = service;
        this.id = id;
    }

    @Override
    public final void onChanged(Object value) {
        // Null is skipped before any cast.
        if (value == null) return;
        switch (id) {
            case 0:
                service.updateNotification("Hello Bike: " + ((ConnectionState) value).name());
                // Identity comparison is exact here because enum constants are singletons.
                if (value == ConnectionState.DISCONNECTED) {
                    service.stopKeepAlive();
                    // Clearing the flag on disconnect means a later weak RSSI stops the keep-alive
                    // again.
                    service.keepAliveWeakSignal = false;
                    if (service.savedMacAddress != null) {
                        // Removing first leaves at most one pending scanTask, so repeated
                        // disconnects do not stack scans.
                        service.scanHandler.removeCallbacks(service.scanTask);
                        service.scanHandler.post(service.scanTask);
                    }
                }
                break;
            case 1:
                if ((Boolean) value) {
                    service.startKeepAlive();
                } else if (!service.keepAliveWeakSignal) {
                    service.stopKeepAlive();
                }
                break;
            default:
                // Example: -70 is below -65, so the keep-alive stops unless forced; -60 restarts
                // it only when authenticated is true.
                if ((Integer) value < WEAK_SIGNAL_DBM) {
                    if (!service.keepAliveWeakSignal) service.stopKeepAlive();
                } else if (Boolean.TRUE.equals(service.bikeManager.authenticated.getValue())) {
                    service.startKeepAlive();
                }
                break;
        }
    }
}
