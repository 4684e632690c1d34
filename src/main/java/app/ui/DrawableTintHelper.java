package app.ui;

import android.graphics.drawable.Drawable;

public final class DrawableTintHelper {
    private DrawableTintHelper() {
    }

    /**
     * Returns whether the drawable changed (it asks to be redrawn).
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        return drawable.setLayoutDirection(layoutDirection);
    }
}
