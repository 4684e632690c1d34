package app.ui;

import android.app.Activity;

/**
 * Holds the activity a DialogClickListener of the default action works on.
 */
public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
