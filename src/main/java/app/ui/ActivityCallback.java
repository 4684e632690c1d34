/*
 * Pairs a StartActivity with an id that selects one behaviour, used either as a command run off
 * the UI thread or as an Observer that updates the activity's fields and views. Commands write an
 * enable or disable value to one of two bike characteristics found in BleManager's
 * characteristicCache, so they work only after service discovery has filled that cache. Observers
 * store the new value on the activity first and then refresh the views that depend on it.
 */
package app.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.ConnectionState;
import com.du.dtc.helobike.model.DiscoveredBike;
import com.du.dtc.helobike.model.LockStatus;

import java.util.List;
import java.util.UUID;

/**
 * StartActivity's bike commands and observers, chosen by id: 0 unlock, 1 lock, 2 power on,
 * 3 power off (run by CommandRunnable); 4 connection state, 5 RSSI, 6 authenticated,
 * 7 discovered bikes, 8 log entries, 9 add-card result (observers of BleManager's values).
 */
public final class ActivityCallback implements Observer<Object> {
    public final StartActivity activity;
    public final int id;

    public ActivityCallback(StartActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    /** Sends command 0 to 3 to the bike; lock and unlock wait until the lock state follows. */
    public final void execute() throws BleException, InterruptedException {
        BleManager manager = activity.bleManager;
        switch (id) {
            case 0:
                manager.writeCharacteristic(BikeUuids.BIKE_ENABLE_VALUE, characteristic(BikeUuids.CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED));
                // Unlock waits for exactly LockStatus.Unlocked.INSTANCE, compared by identity,
                // while lock accepts any status for which isLocked is true.
                manager.pollUntil(status -> status == LockStatus.Unlocked.INSTANCE);
                break;
            case 1:
                manager.writeCharacteristic(BikeUuids.BIKE_DISABLE_VALUE, characteristic(BikeUuids.CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED));
                manager.pollUntil(LockStatus::isLocked);
                break;
            case 2:
                manager.writeCharacteristic(BikeUuids.BIKE_ENABLE_VALUE, characteristic(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED));
                break;
            // Any id other than 0, 1 or 2 lands here and powers off, observer ids included if
            // execute is called on them.
            default:
                manager.writeCharacteristic(BikeUuids.BIKE_DISABLE_VALUE, characteristic(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED));
                break;
        }
    }

    /**
     * Throws BleException when the UUID is not cached, for example before onServicesDiscovered or
     * after a disconnect clears the cache; CommandRunnable turns that into a toast.
     */
    private BluetoothGattCharacteristic characteristic(UUID uuid) throws BleException {
        BluetoothGattCharacteristic characteristic = activity.bleManager.characteristicCache.get(uuid);
        if (characteristic == null) throw new BleException("Không tìm thấy characteristic " + uuid);
        return characteristic;
    }

    @Override
    public final void onChanged(Object value) {
        switch (id) {
            case 4: {
                // The previous state is kept so the pairing dialog opens only on the change into
                // PAIRING_REQUIRED, not again if the same state is delivered twice.
                ConnectionState previous = activity.connectionState;
                activity.connectionState = (ConnectionState) value;
                activity.updateStatusText();
                // The label follows the manager's own isConnectedOrBusy, not only the state value
                // just received.
                activity.connectLabel.setText(activity.bleManager.isConnectedOrBusy() ? "Ngắt kết nối" : "Kết nối");
                if (value == ConnectionState.PAIRING_REQUIRED && previous != ConnectionState.PAIRING_REQUIRED) {
                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
                    builder.setTitle("Ghép thẻ mới");
                    builder.params.message = "Xe chưa nhận thẻ của bạn. Bấm \"Ghép thẻ\" rồi quẹt thẻ từ vào xe.";
                    // Starting the add-card flow returns at once; its result comes back later
                    // through the id 9 observer.
                    builder.setPositiveButton("Ghép thẻ", (dialog, which) -> activity.bleManager.startAddNewCard());
                    builder.params.negativeButtonText = "Để sau";
                    builder.create().show();
                }
                break;
            }
            case 5:
                activity.rssi = (Integer) value;
                activity.updateStatusText();
                break;
            case 6:
                // Boolean.TRUE.equals treats null the same as false.
                activity.modeText.setText(Boolean.TRUE.equals(value)
                        ? "Chế độ: Đã xác thực, điều khiển được" : "Chế độ: Chưa xác thực");
                activity.updateAuthButton();
                break;
            case 7:
                // Both lists are rebuilt in the same order, so a list position indexes the
                // matching DiscoveredBike in deviceItems, which DeviceItemClickListener relies on.
                activity.deviceItems.clear();
                activity.listItems.clear();
                for (DiscoveredBike bike : (List<DiscoveredBike>) value) {
                    activity.deviceItems.add(bike);
                    activity.listItems.add(bike.getName());
                }
                activity.deviceAdapter.notifyDataSetChanged();
                break;
            case 8: {
                StringBuilder text = new StringBuilder();
                // BleManager.log publishes a new list for each entry, so this one never changes.
                for (Object item : (List<?>) value) {
                    BLELogEntry entry = (BLELogEntry) item;
                    // Each entry becomes one line; for example an ERROR entry with message x gives
                    // "[ERROR] x".
                    text.append('[').append(entry.getLevel().name()).append("] ").append(entry.getMessage()).append('\n');
                }
                activity.logsText.setText(text.toString());
                break;
            }
            case 9:
                // A null value is ignored, so only a true or false result shows a toast.
                if (value == null) return;
                Toast.makeText(activity, Boolean.TRUE.equals(value) ? "Ghép thẻ thành công!"
                        : "Ghép thẻ thất bại, hãy quẹt thẻ và thử lại.", Toast.LENGTH_SHORT).show();
                activity.updateAuthButton();
                break;
            default:
                break;
        }
    }
}
