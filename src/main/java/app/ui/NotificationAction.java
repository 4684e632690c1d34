/*
 * Describes the single notification action that mutes the alarm: a fixed silent-mode icon and
 * title, fixed reply and UI flags, and the PendingIntent the caller supplies.
 */
package app.ui;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/**
 * The notification's mute-alarm action.
 */
public final class NotificationAction {
    public IconCompat icon;
    public final int iconRes = android.R.drawable.ic_lock_silent_mode;
    public final CharSequence title = "Tắt còi";
    public final PendingIntent actionIntent;
    public final Bundle extras = null;
    public final boolean allowGeneratedReplies = true;
    public final boolean showsUserInterface = true;

    /**
     * Only the intent varies between instances; every other field is fixed.
     */
    public NotificationAction(PendingIntent actionIntent) {
        this.actionIntent = actionIntent;
    }
}
