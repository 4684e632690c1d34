/*
 * Receives GATT callbacks and updates the shared BleManager state: the gatt field,
 * connectionState, characteristicCache, authenticated and the pending read and write maps. A
 * connection starts service discovery. Discovery fills the cache, turns on battery and dashboard
 * notifications, then runs authentication on manager.executor, so any waiting on the latches
 * released here happens off this callback thread. Reads and writes finish by removing the waiter
 * keyed by characteristic UUID and counting down its latch.
 */
package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.ConnectionState;

import java.util.UUID;

/**
 * GATT events of the bike's link, handed on to BleManager.
 */
public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * The standard Client Characteristic Configuration Descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BleManager manager;

    public BleGattCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            manager.gatt = gatt;
            manager.connectionState.g(ConnectionState.CONNECTED);
            manager.log(BLELogEntry.LogLevel.SUCCESS, "Đã kết nối GATT, đang tìm dịch vụ...");
            // discoverServices only starts discovery; the cache is filled later, in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // On disconnect the client is closed and cached characteristics are dropped, so
            // commands fail with BleException until the next discovery; authenticated is reset and
            // a running sync task is interrupted.
            gatt.close();
            manager.characteristicCache.clear();
            manager.connectionState.g(ConnectionState.DISCONNECTED);
            manager.authenticated.g(false);
            if (manager.syncFuture != null) manager.syncFuture.cancel(true);
            manager.log(BLELogEntry.LogLevel.WARNING, "Mất kết nối GATT (status " + status + ")");
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // On failure the cache stays empty and authentication is not attempted.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            manager.log(BLELogEntry.LogLevel.ERROR, "Tìm dịch vụ thất bại (status " + status + ")");
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                manager.characteristicCache.put(characteristic.getUuid(), characteristic);
            }
        }
        manager.discoveryDone = true;
        manager.log(BLELogEntry.LogLevel.BLE, "Đã nạp " + manager.characteristicCache.size() + " characteristic");
        // A characteristic the bike lacks comes back null from the cache and is skipped by
        // enableNotifications.
        enableNotifications(gatt, manager.characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_BATTERY_DATA_CHANGED));
        enableNotifications(gatt, manager.characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED));
        // Errors from authenticate are only logged.
        manager.executor.submit(() -> {
            try {
                manager.authenticate();
            } catch (Exception e) {
                manager.log(BLELogEntry.LogLevel.ERROR, "Xác thực lỗi: " + e.getMessage());
            }
        });
    }

    private static void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) return;
        // setCharacteristicNotification only turns on local delivery; the CCCD write is what asks
        // the bike to notify.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD_UUID);
        if (cccd != null) {
            GattCompat.writeDescriptor(gatt, cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // remove both finds and retires the waiter, so a second callback for the same UUID, or a
        // read nobody waits for, is ignored. ok and data are one-element arrays that the waiter
        // reads once the latch opens.
        PendingRead pending = manager.readCallbacks.remove(characteristic.getUuid());
        if (pending == null) return;
        pending.ok[0] = status == BluetoothGatt.GATT_SUCCESS;
        pending.data[0] = value;
        pending.latch.countDown();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Older platforms call this form; the value is taken from the characteristic and handled
        // by the overload above.
        onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Same handshake as a read, without data.
        PendingWrite pending = manager.writeCallbacks.remove(characteristic.getUuid());
        if (pending == null) return;
        pending.ok[0] = status == BluetoothGatt.GATT_SUCCESS;
        pending.latch.countDown();
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Notifications have no waiter; the value goes to BleManager.onNotification with the UUID
        // it came from.
        BleManager.onNotification(manager, characteristic.getUuid(), value);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // A failed RSSI read passes nothing to signalStrength.
        if (status == BluetoothGatt.GATT_SUCCESS) manager.signalStrength.g(rssi);
    }
}
