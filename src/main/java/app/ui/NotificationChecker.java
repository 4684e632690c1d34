package app.ui;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Gives the NotificationManager, to tell whether notifications are enabled.
 */
public final class NotificationChecker {
    public final NotificationManager notificationManager;

    public NotificationChecker(Context context) {
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }
}
