/*
 * Calls Notification.Action.Builder.setAuthenticationRequired, added in API 31, passing the flag
 * to the builder unchanged.
 */
package app.ui;

import android.app.Notification;

/**
 * Platform call of API 31.
 */
public final class ActionApi31 {
    private ActionApi31() {
    }

    public static void setAuthenticationRequired(Notification.Action.Builder builder, boolean required) {
        builder.setAuthenticationRequired(required);
    }
}
