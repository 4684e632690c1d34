/*
 * Handles adapter state broadcasts, read from EXTRA_STATE. Transitional states such as turning on
 * or off, and a missing extra (read as ERROR), are ignored.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.ConnectionState;

/**
 * Follows the adapter being switched off (the link is dropped) and on again.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    public final BleManager manager;

    public BluetoothStateReceiver(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            // disconnect runs first, so BLUETOOTH_OFF is the last state this method passes to
            // connectionState.
            manager.disconnect();
            manager.connectionState.g(ConnectionState.BLUETOOTH_OFF);
            manager.log(BLELogEntry.LogLevel.WARNING, "Bluetooth đã tắt");
        } else if (state == BluetoothAdapter.STATE_ON) {
            // Switching Bluetooth back on does not reconnect; it only moves the state back to
            // DISCONNECTED.
            manager.connectionState.g(ConnectionState.DISCONNECTED);
            manager.log(BLELogEntry.LogLevel.INFO, "Bluetooth đã bật");
        }
    }
}
