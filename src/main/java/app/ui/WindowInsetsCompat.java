package app.ui;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets over the platform's WindowInsets.
 */
public final class WindowInsetsCompat {

    public final InsetsImplBase impl;

    private WindowInsetsCompat(WindowInsets insets) {
        this.impl = new ConsumedWindowInsets(this, insets);
    }

    /**
     * Wraps the insets; with a view attached to a window, its root view is handed to the impl.
     */
    public static WindowInsetsCompat from(View view, WindowInsets insets) {
        WindowInsetsCompat result = new WindowInsetsCompat(insets);
        if (view != null && view.isAttachedToWindow()) {
            result.impl.applyToView(view.getRootView());
        }
        return result;
    }
}
