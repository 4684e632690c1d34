package ui;

import android.os.Build;
import android.view.View;

/**
 * A view's accessibility-heading flag: from API 28 on the platform's own, before that kept as a
 * view tag under tagKey. kind is the caller's property number, kept as given.
 */
public final class ViewTagProperty {

    public final int tagKey;

    public final int kind;

    public ViewTagProperty(int tagKey, int kind) {
        this.tagKey = tagKey;
        this.kind = kind;
    }

    public final void set(View view, Object value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setAccessibilityHeading((Boolean) value);
        } else {
            view.setTag(tagKey, value);
        }
    }
}
