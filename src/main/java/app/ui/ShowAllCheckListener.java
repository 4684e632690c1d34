package app.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.du.dtc.helobike.activity.StartActivity;

/**
 * The "show all" checkbox: checked turns the bike filter off; the choice is kept in BikeFreqPrefs,
 * which MyBikeApp reads at start.
 */
public final class ShowAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final StartActivity activity;
    public final int id;

    public ShowAllCheckListener(StartActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        FeatureFlags.bikeFilterEnabled = !checked;
        activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("isOnlyShowDatBike", !checked).apply();
    }
}
