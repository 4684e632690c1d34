package app.ui;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets over the platform's WindowInsets.
 */
public final class CishWindowInsets {

    public final InsetsImplBase impl;

    private CishWindowInsets(WindowInsets insets) {
        this.impl = new ConsumedWindowInsets(this, insets);
    }

    /**
     * Wraps the insets; with a view attached to a window, its root view is handed to the impl.
     */
    public static CishWindowInsets from(View view, WindowInsets insets) {
        CishWindowInsets result = new CishWindowInsets(insets);
        if (view != null && view.isAttachedToWindow()) {
            result.impl.applyToView(view.getRootView());
        }
        return result;
    }
}
