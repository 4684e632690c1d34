package app.ui;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Per-view entries shared by the view helpers; a view's entry goes when the view does.
 */
public final class ViewRegistry {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewRegistry() {
    }
}
