/*
 * Each instance does one of two jobs picked by id: sending an intent to the service, or resetting
 * the activity's scan toggle views.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.activity.StartActivity;

/**
 * StartActivity's deferred work: 1 asks the service to authenticate, 2 resets the scan toggle
 * once the scan has timed out.
 */
public final class AuthRunnable implements Runnable {
    public final StartActivity activity;
    public final int id;

    public AuthRunnable(StartActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void run() {
        // Any id other than 1 takes the scan-timeout branch.
        if (id == 1) {
            Intent intent = new Intent(activity, BikeBackgroundService.class);
            // startService delivers the action whether the service is already running or must
            // first be created.
            intent.setAction("FORCE_AUTH");
            activity.startService(intent);
        } else if (activity.scanning) {
            activity.scanning = false;
            activity.scanLabel.setText("Quét xe");
            activity.scanIcon.setColorFilter(Color.parseColor("#EBEBF5"));
        }
    }
}
