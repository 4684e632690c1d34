/*
 * One Runnable type serves three BleManager jobs chosen by task. It reads manager.gatt once at the
 * start, so the task works on one snapshot of the link even if the field changes meanwhile.
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.du.dtc.helobike.model.BLELogEntry;

/**
 * BleManager's background tasks: 0 logs the GATT table, 1 stops the scan, 2 reads the RSSI.
 */
public final class GattServiceDumper implements Runnable {
    public final BleManager manager;
    public final int task;

    public GattServiceDumper(BleManager manager, int task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        BluetoothGatt gatt = manager.gatt;
        switch (task) {
            case 0:
                // With no link there is nothing to list, so nothing is logged.
                if (gatt == null) return;
                for (BluetoothGattService service : gatt.getServices()) {
                    manager.log(BLELogEntry.LogLevel.BLE, "Service " + service.getUuid());
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        // Properties are the GATT property bits in hex; read plus notify, 0x02 |
                        // 0x10, logs as props=0x12.
                        manager.log(BLELogEntry.LogLevel.BLE, "  Char " + characteristic.getUuid()
                                + " props=0x" + Integer.toHexString(characteristic.getProperties()));
                    }
                }
                break;
            case 1:
                // Stopping the scan does not use the link, so it runs even when gatt is null.
                manager.stopScan();
                break;
            // Any task other than 0 and 1 reads the RSSI; the result arrives later in
            // onReadRemoteRssi, not here.
            default:
                if (gatt != null) gatt.readRemoteRssi();
                break;
        }
    }
}
