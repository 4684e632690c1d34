package app.ui;

import android.widget.Toast;

import com.du.dtc.helobike.activity.StartActivity;

/**
 * Runs a bike command off the UI thread; its error comes back as a toast on the UI thread.
 */
public final class CommandRunnable implements Runnable {
    public final StartActivity activity;
    public final int id;
    public final ActivityCallback command;

    public CommandRunnable(StartActivity activity, int id, ActivityCallback command) {
        this.activity = activity;
        this.id = id;
        this.command = command;
    }

    @Override
    public final void run() {
        try {
            command.execute();
        } catch (Exception e) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "Lỗi: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }
    }
}
