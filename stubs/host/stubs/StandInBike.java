package stubs;

import static app.ui.BikeUuids.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A stand-in for the real bike (a BLE device), on Robolectric's Bluetooth shadows. Not a test:
 * tests and the app's start under Robolectric use it. It advertises, takes the GATT connection,
 * offers the characteristics of app.ui.BikeUuids, keeps what is written and answers reads from it:
 * "start" on add-card swipes a card (add-card reads 0x01, a new token goes on auto-unlock), a token
 * on authorization reads 0x01 when it is the bike's, the unlock command reads back the last one.
 */
public final class StandInBike {
    public static final String ADDRESS = "5E:1F:00:00:00:01";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final Map<UUID, Characteristic> characteristics = new HashMap<>();
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private BluetoothGatt gatt;
    private String token;
    private boolean swiped;
    private int rssi = -60;

    public StandInBike() {
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Stand-in bike");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setUuids(new ParcelUuid[]{new ParcelUuid(SERVICE_AUTH_BIKE),
                new ParcelUuid(SERVICE_INFO_BIKE), new ParcelUuid(SERVICE_DASHBOARD_BIKE)});
        service(SERVICE_AUTH_BIKE, CHARACTERISTIC_READ_AUTHORIZATION_UUID, CHARACTERISTIC_WRITE_ADD_CARD_UUID,
                CHARACTERISTIC_ON_AUTH_CHALLENGE_CHANGED, CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED,
                CHARACTERISTIC_ON_SMARTKEY_ECHO, CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED,
                CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED);
        service(SERVICE_INFO_BIKE, CHARACTERISTIC_ON_BATTERY_DATA_CHANGED, CHARACTERISTIC_ON_SERVICE_CHANGED,
                CHARACTERISTIC_ON_TIME_SYNC_CHANGED);
        service(SERVICE_DASHBOARD_BIKE, CHARACTERISTIC_DASHBOARD, CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED);
        // connectGatt hands each new client here, before it returns; the bike accepts at once.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt s = shadowOf(g);
            for (Characteristic c : characteristics.values()) {
                s.addDiscoverableService(c.getService());
                s.allowCharacteristicNotification(c);
            }
            synchronized (this) {
                gatt = g;
                s.setRssi(rssi);
            }
            s.notifyConnection(ADDRESS);
        });
    }

    /** Queues a scan result, delivered when the next scan starts. */
    public void advertise(int rssi) {
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Makes the bike one of the adapter's bonded devices. */
    public void bond() {
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** The token the bike accepts; null until a card was swiped or one was set. */
    public synchronized String token() {
        return token;
    }

    /** A card paired earlier. */
    public synchronized void setToken(String token) {
        this.token = token;
    }

    /** Every value the app wrote to that characteristic, in order. */
    public synchronized List<byte[]> writes(UUID characteristic) {
        return new ArrayList<>(writes.getOrDefault(characteristic, List.of()));
    }

    public void sendBattery(String json) {
        send(CHARACTERISTIC_ON_BATTERY_DATA_CHANGED, json.getBytes(StandardCharsets.UTF_8));
    }

    /** 40 bytes: little-endian floats at offsets 0, 4, 20 and 24. */
    public void sendDashboard(float odometerKm, float speedKmh, float motorTemp, float controllerTemp) {
        send(CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED, ByteBuffer.allocate(40)
                .order(ByteOrder.LITTLE_ENDIAN).putFloat(0, odometerKm).putFloat(4, speedKmh)
                .putFloat(20, motorTemp).putFloat(24, controllerTemp).array());
    }

    /** The RSSI the app's readRemoteRssi reports. */
    public synchronized void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) shadowOf(gatt).setRssi(rssi);
    }

    /** The bike goes out of range: the app's callback sees the link drop. */
    public void dropLink() {
        BluetoothGatt g;
        synchronized (this) {
            g = gatt;
            gatt = null;
        }
        if (g != null) shadowOf(g).notifyDisconnection(ADDRESS);
    }

    private void service(UUID uuid, UUID... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : characteristicUuids) {
            Characteristic c = new Characteristic(u);
            service.addCharacteristic(c);
            characteristics.put(u, c);
        }
    }

    /** The bike sends a notification, when a client is linked. */
    private void send(UUID uuid, byte[] value) {
        BluetoothGatt g;
        synchronized (this) {
            values.put(uuid, value);
            g = gatt;
        }
        if (g == null || !shadowOf(g).isConnected()) return;
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, characteristics.get(uuid), value.clone());
    }

    private synchronized void written(UUID uuid, byte[] value) {
        writes.computeIfAbsent(uuid, k -> new ArrayList<>()).add(value.clone());
        values.put(uuid, value.clone());
        if (uuid.equals(CHARACTERISTIC_WRITE_ADD_CARD_UUID) && "start".equals(utf8(value))) {
            swiped = true;
            token = UUID.randomUUID().toString().substring(0, 8);
            values.put(CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED, token.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] reply(UUID uuid) {
        if (uuid.equals(CHARACTERISTIC_WRITE_ADD_CARD_UUID)) return new byte[]{(byte) (swiped ? 1 : 0)};
        byte[] value = values.get(uuid);
        if (uuid.equals(CHARACTERISTIC_READ_AUTHORIZATION_UUID)) {
            return new byte[]{(byte) (value != null && token != null && token.equals(utf8(value)) ? 1 : 0)};
        }
        // Never null: the shadow answers no read of a characteristic without a value.
        return value == null ? new byte[0] : value.clone();
    }

    /** The shadow's writes go through setValue and its reads through getValue. */
    private final class Characteristic extends BluetoothGattCharacteristic {
        Characteristic(UUID uuid) {
            super(uuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
            addDescriptor(new BluetoothGattDescriptor(CCCD, PERMISSION_READ | PERMISSION_WRITE));
        }

        @Override
        public boolean setValue(byte[] value) {
            written(getUuid(), value);
            return true;
        }

        @Override
        public byte[] getValue() {
            return reply(getUuid());
        }
    }

    private static String utf8(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }
}
