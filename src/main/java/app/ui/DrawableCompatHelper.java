/*
 * Static pass-throughs to Drawable's tint setters; each forwards its argument to the drawable
 * unchanged and keeps no state.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableCompatHelper {
    private DrawableCompatHelper() {
    }

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }

    /**
     * A null tint list clears any tint.
     */
    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        drawable.setTintMode(mode);
    }
}
