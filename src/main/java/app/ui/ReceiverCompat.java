/*
 * Collects pass-through calls on platform APIs from levels 26 and 33. They register a non-exported
 * receiver, create the low-importance channel and a channel-bound builder, and set builder fields
 * to fixed values. Each setter returns the builder, so the calls can be chained.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Platform calls of API 26 and 33 used by the screen and the service: a receiver for the app's own
 * broadcasts, the notification channel and the builder's settings (each left at its default).
 */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createChannel() {
        // A builder's channelId must equal this fixed id for its notifications to use this
        // channel; low importance shows them without sound.
        return new NotificationChannel("BikeBackgroundChannel", "Kết nối xe", NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Notification.Builder setBadgeIconType(Notification.Builder builder) {
        // No badge icon is shown for these notifications.
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static Notification.Builder setSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static Notification.Builder setShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder setTimeoutAfter(Notification.Builder builder) {
        // Zero sets no timeout, so the notification is not cancelled automatically.
        return builder.setTimeoutAfter(0);
    }

    public static Notification.Builder setGroupAlertBehavior(Notification.Builder builder) {
        // GROUP_ALERT_ALL lets every notification in a group alert.
        return builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}
