package app.ui;

import android.view.WindowInsets;

public final class InsetsTypeMap {
    private InsetsTypeMap() {
    }

    /**
     * Turns a mask of the compat inset types (1 status bars, 2 navigation bars, 4 caption bar,
     * 8 IME, 16 system gestures, 32 mandatory system gestures, 64 tappable element, 128 display
     * cutout) into the platform's mask; other bits (256, system overlays) map to nothing.
     */
    public static int toPlatformType(int types) {
        int result = 0;
        for (int i = 1; i <= 256; i <<= 1) {
            if ((types & i) != 0) {
                switch (i) {
                    case 1:
                        result |= WindowInsets.Type.statusBars();
                        break;
                    case 2:
                        result |= WindowInsets.Type.navigationBars();
                        break;
                    case 4:
                        result |= WindowInsets.Type.captionBar();
                        break;
                    case 8:
                        result |= WindowInsets.Type.ime();
                        break;
                    case 16:
                        result |= WindowInsets.Type.systemGestures();
                        break;
                    case 32:
                        result |= WindowInsets.Type.mandatorySystemGestures();
                        break;
                    case 64:
                        result |= WindowInsets.Type.tappableElement();
                        break;
                    case 128:
                        result |= WindowInsets.Type.displayCutout();
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }
}
