package app.ui;

import android.graphics.PorterDuff;

public final class TintModeParser {
    private TintModeParser() {
    }

    /**
     * Maps a tintMode attribute value to its PorterDuff mode, as the platform numbers them; any
     * other value gives the fallback.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode fallback) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return fallback;
        }
    }
}
