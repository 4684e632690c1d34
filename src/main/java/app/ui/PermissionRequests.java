package app.ui;

/**
 * The request code of the last runtime permission request.
 */
public final class PermissionRequests {
    public static int requestCode;

    private PermissionRequests() {
    }
}
