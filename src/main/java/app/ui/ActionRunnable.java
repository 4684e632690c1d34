/*
 * One Runnable class serves several deferred jobs by carrying a target, an action code and an
 * optional argument; run casts target and arg to the types the chosen code expects. Action 6
 * replaces any existing GATT link before opening a new one. Action 8 pairs a card, stores the MAC
 * on success and reports the outcome whether pairing succeeds, fails or throws.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;

import com.du.dtc.helobike.MyBikeApp;
import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.ConnectionState;

/**
 * Deferred actions: (StartActivity, 0) runs the location check; (BleManager, 6, device) opens the
 * GATT link; (BleManager, 8, mac) pairs a new card.
 */
public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int action;
    public final Object arg;

    public ActionRunnable(Object target, int action) {
        this(target, action, null);
    }

    public ActionRunnable(Object target, int action, Object arg) {
        this.target = target;
        this.action = action;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Codes other than 0, 6 and 8 do nothing; a target or arg of the wrong type throws
        // ClassCastException.
        switch (action) {
            case 0:
                ((StartActivity) target).checkLocationEnabled();
                break;
            case 6: {
                BleManager manager = (BleManager) target;
                BluetoothDevice device = (BluetoothDevice) arg;
                // The old client is closed and cleared before connectGatt replaces the field, so
                // it is never left open behind the new one.
                if (manager.gatt != null) {
                    manager.gatt.close();
                    manager.gatt = null;
                }
                manager.connectionState.g(ConnectionState.CONNECTING);
                manager.log(BLELogEntry.LogLevel.BLE, "Đang kết nối tới " + device.getAddress() + "...");
                // autoConnect false asks for a direct connection and TRANSPORT_LE forces an LE
                // link; its events arrive in manager.gattCallback.
                manager.gatt = device.connectGatt(MyBikeApp.instance, false, manager.gattCallback, BluetoothDevice.TRANSPORT_LE);
                break;
            }
            case 8: {
                BleManager manager = (BleManager) target;
                String mac = (String) arg;
                boolean paired;
                try {
                    paired = manager.pairNewCard(mac);
                    if (paired) {
                        // Only a successful pairing saves the MAC under saved_mac_address, the key
                        // the device list also writes, then calls setControlMode and
                        // onAuthenticated for it.
                        BleManager.prefs().edit().putString("saved_mac_address", mac).apply();
                        BleManager.setControlMode(mac);
                        manager.onAuthenticated(mac);
                    }
                } catch (Exception e) {
                    manager.log(BLELogEntry.LogLevel.ERROR, "Ghép thẻ lỗi: " + e.getMessage());
                    paired = false;
                }
                // Reached on every outcome, so after an exception the observers get false.
                manager.addCardResult.g(paired);
                break;
            }
            default:
                break;
        }
    }
}
