/*
 * Reports whether the device runs Android 13 or later.
 */
package app.ui;

import android.os.Build;

public final class SdkVersions {
    private SdkVersions() {
    }

    /** True from Android 13 (API 33). */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
