package app.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The API 33 forms of the GATT writes, which take the value and return a BluetoothStatusCodes
 * status.
 */
public final class GattCompat {
    private GattCompat() {
    }

    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        return gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public static int writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        return gatt.writeDescriptor(descriptor, value);
    }
}
