package app.ui;

/**
 * Shared lock of the context helpers.
 */
public final class ContextUtils {
    public static final Object lock = new Object();

    private ContextUtils() {
    }
}
