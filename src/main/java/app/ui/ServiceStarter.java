/*
 * Starts a service with startForegroundService; that service must then call startForeground
 * promptly.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
