/*
 * Returns a view's resolved layout direction, left-to-right or right-to-left.
 */
package app.ui;

import android.view.View;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
