package ui;

import android.os.Build;
import android.view.View;

/**
 * A view's accessibility-heading flag: from API minSdk on the platform's own, before that kept as
 * a view tag under tagKey.
 */
public final class ViewTagProperty {

    public final int tagKey;

    public final int minSdk;

    public ViewTagProperty(int tagKey, int minSdk) {
        this.tagKey = tagKey;
        this.minSdk = minSdk;
    }

    public final void set(View view, Object value) {
        if (Build.VERSION.SDK_INT >= minSdk) {
            view.setAccessibilityHeading((Boolean) value);
        } else {
            view.setTag(tagKey, value);
        }
    }
}
