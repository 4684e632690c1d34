/*
 * Holds four pixel insets as an immutable value, built directly or copied edge by edge from a
 * platform Insets.
 */
package app.ui;

import android.graphics.Insets;

/**
 * Left, top, right and bottom insets in pixels.
 */
public final class InsetsValues {

    public final int left;

    public final int top;

    public final int right;

    public final int bottom;

    public InsetsValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Copies each edge field as it stands; passing null throws NullPointerException when the first
     * field is read.
     */
    public static InsetsValues of(Insets insets) {
        return new InsetsValues(insets.left, insets.top, insets.right, insets.bottom);
    }
}
