package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.model.DiscoveredBike;

/**
 * A tap on a listed bike: the scan stops, the bike is saved and connected, the service starts.
 */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    public final StartActivity activity;

    public DeviceItemClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiscoveredBike bike = (DiscoveredBike) activity.deviceItems.get(position);
        // The scan toggle's own click stops the scan and resets the toggle.
        if (activity.scanning) activity.scanToggle.performClick();
        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit()
                .putString("saved_mac_address", bike.getAddress()).apply();
        activity.statusText.setText("Trạng thái: Đang kết nối tới " + bike.getName() + "...");
        activity.bleManager.connect(bike.getAddress());
        activity.startBikeService();
        activity.forgetBikeButton.setVisibility(View.VISIBLE);
    }
}
