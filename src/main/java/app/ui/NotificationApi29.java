/*
 * Groups Notification and Service calls that exist only from API 29. Each is a one-line
 * pass-through, so callers must reach them only on API 29 or later.
 */
package app.ui;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Platform calls of API 29.
 */
public final class NotificationApi29 {
    private NotificationApi29() {
    }

    /** Goes foreground with notification 888, as a connected-device service. */
    public static void startForegroundCompat(Service service, Notification notification) {
        // Id 888 identifies the foreground notification, so a later notify with the same id
        // replaces its content.
        service.startForeground(888, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }

    public static void setContextual(Notification.Action.Builder builder, boolean contextual) {
        builder.setContextual(contextual);
    }

    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        // Passing null removes any bubble metadata, so the notification is not shown as a bubble.
        builder.setBubbleMetadata(null);
    }
}
