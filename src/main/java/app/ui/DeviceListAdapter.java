/*
 * Reuses ArrayAdapter's row inflation and recycling, then replaces the row text with a label built
 * from the DiscoveredBike.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.du.dtc.helobike.model.DiscoveredBike;

import java.util.List;

/**
 * The device list: one row a bike, with its name, address and signal in dBm.
 */
public final class DeviceListAdapter extends ArrayAdapter<DiscoveredBike> {
    public DeviceListAdapter(Context context, int layout, List<DiscoveredBike> items) {
        super(context, layout, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout passed in to be a single TextView, which ArrayAdapter also
        // requires when no field id is given.
        TextView row = (TextView) super.getView(position, convertView, parent);
        DiscoveredBike bike = getItem(position);
        // For example, name Bike, address AA:BB:CC:DD:EE:FF and RSSI -60 give "Bike" on one line
        // and "AA:BB:CC:DD:EE:FF   -60 dBm" on the next.
        row.setText(bike.getName() + "\n" + bike.getAddress() + "   " + bike.getRssi() + " dBm");
        return row;
    }
}
