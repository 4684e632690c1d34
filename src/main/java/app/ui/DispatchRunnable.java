/*
 * Runs one authentication through the service's bikeManager and shows any failure in the
 * notification text.
 */
package app.ui;

import com.du.dtc.helobike.BikeBackgroundService;

/**
 * The service's forced authentication (FORCE_AUTH), run on its auth executor.
 */
public final class DispatchRunnable implements Runnable {
    public final int id;
    public final BikeBackgroundService service;

    public DispatchRunnable(int id, BikeBackgroundService service) {
        this.id = id;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            service.bikeManager.authenticate();
        } catch (Exception e) {
            service.updateNotification("Xác thực thất bại: " + e.getMessage());
        } finally {
            // forceAuth is cleared on every path, whether authenticate returned or threw.
            service.forceAuth = false;
        }
    }
}
