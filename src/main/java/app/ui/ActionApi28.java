/*
 * Calls Notification.Action.Builder.setSemanticAction, the platform method added in API 28,
 * passing the value through unchanged.
 */
package app.ui;

import android.app.Notification;

/**
 * Platform call of API 28.
 */
public final class ActionApi28 {
    private ActionApi28() {
    }

    public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
