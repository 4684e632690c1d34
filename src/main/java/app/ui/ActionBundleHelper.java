package app.ui;

/**
 * Shared lock of the notification action bundles.
 */
public final class ActionBundleHelper {
    public static final Object lock = new Object();

    private ActionBundleHelper() {
    }
}
