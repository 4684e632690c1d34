/*
 * Manages Bluetooth LE work with the bike through one lazily created singleton. It scans for
 * candidate devices, queues connection jobs on a single-thread executor and authenticates with a
 * token stored per MAC in SharedPreferences. It also performs synchronous characteristic reads and
 * writes: each registers a PendingRead or PendingWrite under the characteristic UUID, then blocks
 * on its latch until the latch is counted down or a timeout passes. After a successful reconnect,
 * onAuthenticated syncs time, writes a proximity token, enables notifications, reads the lock
 * status and schedules repeating work every two seconds. Observable fields carry connection state,
 * lock status, telemetry, discovered bikes and a capped log to the UI.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.util.Log;

import com.du.dtc.helobike.MyBikeApp;
import com.du.dtc.helobike.log.BleDebugLogger;
import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.BatteryTelemetry;
import com.du.dtc.helobike.model.ConnectionState;
import com.du.dtc.helobike.model.DashboardTelemetry;
import com.du.dtc.helobike.model.DiscoveredBike;
import com.du.dtc.helobike.model.LockStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * BLEManager — trung tâm quản lý toàn bộ thao tác BLE với xe.
 */
public final class BleManager {

    // ── Singleton ─────────────────────────────────────────────────────────────
    public static volatile BleManager instance;

    /**
     * Double-checked locking. The unlocked null test skips the class lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building a manager. Building twice would register the preference listener and the Bluetooth
     * broadcast receiver twice. Because instance is volatile, a thread that reads a non-null
     * reference also sees the fully constructed object.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) instance = new BleManager();
            }
        }
        return instance;
    }

    // ── Scheduled futures ─────────────────────────────────────────────────────
    public ScheduledFuture<?> scanFuture;

    /**
     * Holds the repeating two-second task that onAuthenticated starts. It is cancelled with
     * interrupt and replaced on each new authentication, so only one such task runs at a time.
     */
    public ScheduledFuture<?> syncFuture;

    // ── Core BLE ──────────────────────────────────────────────────────────────
    public BluetoothGatt gatt;

    public volatile boolean gattBusy;

    public boolean reconnectPending;

    public boolean discoveryDone;

    public volatile boolean initialized = false;

    public final Object lock = new Object();

    public final AtomicBoolean operationActive = new AtomicBoolean(false);

    /**
     * A single worker thread means connect, add-card and dump jobs submitted here run strictly one
     * after another and never overlap. The blocking read and write helpers, which sleep and wait
     * on latches, can therefore run there without holding up the caller's thread.
     */
    public final ExecutorService executor   = Executors.newSingleThreadExecutor();
    /**
     * One thread serves both the scan timeout and the two-second repeating job. A slow run of
     * either one delays the other, and runs of the repeating job never overlap.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds one pending entry per characteristic UUID. Putting a new pending write or read for the
     * same UUID replaces the earlier entry in the map.
     */
    public final LinkedHashMap<UUID, PendingWrite> writeCallbacks = new LinkedHashMap<>();
    public final LinkedHashMap<UUID, PendingRead>  readCallbacks  = new LinkedHashMap<>();

    // ── Global LiveData (expose ra Activity) ──────────────────────────────────
    public final androidx.lifecycle.b<ConnectionState>        connectionState    = new androidx.lifecycle.b<>(ConnectionState.DISCONNECTED);
    public final androidx.lifecycle.b<DiscoveredBike>         selectedBike       = new androidx.lifecycle.b<>(null);
    public final androidx.lifecycle.b<LockStatus>             lockStatus         = new androidx.lifecycle.b<>(new LockStatus.Unknown(""));
    public final androidx.lifecycle.b<Integer>                signalStrength     = new androidx.lifecycle.b<>(-100);

    /**
     * Replaced with a fresh copy by log() on every entry and capped at 2000 entries.
     */
    public final androidx.lifecycle.b<List<BLELogEntry>>      logEntries         = new androidx.lifecycle.b<>(new ArrayList<>());
    /**
     * startScan seeds this list with bonded and GATT-connected candidates before any scan results
     * arrive.
     */
    public final androidx.lifecycle.b<List<DiscoveredBike>>   discoveredBikes    = new androidx.lifecycle.b<>(new ArrayList<>());
    public final androidx.lifecycle.b<Boolean>                authenticated      = new androidx.lifecycle.b<>(false);
    public final androidx.lifecycle.b<BatteryTelemetry>       batteryTelemetry   = new androidx.lifecycle.b<>(null);
    public final androidx.lifecycle.b<DashboardTelemetry>     positionFix        = new androidx.lifecycle.b<>(null);
    /**
     * Kept in step with the lastDeviceAddress preference by the listener registered in the
     * constructor.
     */
    public final androidx.lifecycle.b<Boolean>                hasSavedDevice     = new androidx.lifecycle.b<>(false);
    /** Kết quả startAddNewCard(). */
    public final androidx.lifecycle.b<Boolean>                addCardResult      = new androidx.lifecycle.b<>(null);

    // ── Characteristic cache ──────────────────────────────────────────────────
    public final LinkedHashMap<UUID, BluetoothGattCharacteristic> characteristicCache = new LinkedHashMap<>();

    // ── Logging ───────────────────────────────────────────────────────────────
    public final boolean logEnabled = true;

    /**
     * Cleared at the start of every scan, so no address counts as seen from an earlier scan.
     */
    public final LinkedHashSet<String> seenAddresses   = new LinkedHashSet<>();

    /**
     * startScan and stopScan pass this same object. The Android LE scanner matches a stop request
     * by callback instance, so a new instance could not stop a scan started with the old one.
     */
    public final ScanCallbackHandler scanCallback = new ScanCallbackHandler(this);

    public final BleGattCallback gattCallback = new BleGattCallback(this);

    // Preferences hold their listeners weakly: the manager keeps its own.
    public SharedPreferences.OnSharedPreferenceChangeListener savedDeviceListener;

    // ── Constructor — đăng ký Bluetooth broadcast ─────────────────────────────
    public BleManager() {
        // Khởi tạo hasSavedDevice từ prefs ngay khi singleton được tạo
        hasSavedDevice.i(getLastDeviceAddress() != null);

        // Lắng nghe thay đổi prefs real-time
        prefs().registerOnSharedPreferenceChangeListener(savedDeviceListener = (sp, key) -> {
            // Only the saved-address key is handled and every other preference change is ignored.
            // Removing the key makes getString return null, which turns hasSavedDevice false.
            if ("lastDeviceAddress".equals(key)) {
                hasSavedDevice.i(sp.getString(key, null) != null);
            }
        });

        // Đăng ký Bluetooth broadcast
        MyBikeApp.instance.registerReceiver(
                new BluetoothStateReceiver(this),
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    // ── Xử lý dữ liệu notify từ xe ────────────────────────────────────────────
    public static void onNotification(BleManager manager, UUID uuid, byte[] data) {
        // Dispatches on the characteristic UUID. Notifications from any other characteristic are
        // dropped without effect.
        if (uuid.equals(BikeUuids.CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED)) {
            // A position is decoded only from payloads of at least 40 bytes, read little-endian.
            // Shorter or null data publishes a DashboardTelemetry of zeros.
            manager.positionFix.g(DashboardTelemetry.Companion.fromBytes(data));
        } else if (uuid.equals(BikeUuids.CHARACTERISTIC_ON_BATTERY_DATA_CHANGED)) {
            // The battery payload is UTF-8 JSON. Voltage and current sit at the top level, while
            // soc and cycles sit inside a nested "soc" object, and each missing field falls back
            // to 0.0. Malformed JSON or null data ends in the empty catch, so batteryTelemetry is
            // left untouched.
            try {
                JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
                JSONObject socJson = json.optJSONObject("soc");
                double soc = socJson != null ? socJson.optDouble("soc", 0.0) : 0.0;
                manager.batteryTelemetry.g(new BatteryTelemetry(
                        json.optDouble("voltage", 0.0),
                        json.optDouble("current", 0.0),
                        soc,
                        socJson != null ? socJson.optDouble("cycles", 0.0) : 0.0));
                // Lưu phần trăm pin cho widget
                if (soc > 0.0) {
                    // soc is scaled as a fraction: 0.87 becomes 87, and 0.999 truncates to 99. A
                    // reading of exactly zero skips the write and leaves the previous widget value
                    // in place.
                    MyBikeApp.instance.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                            .putInt("BATTERY_PCT", (int) (soc * 100.0)).apply();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Formats at most max bytes as two-digit uppercase hex separated by spaces, then adds the full
     * length when it cuts the data short. For example, bytes 01 AB 0F with max 2 give "01 AB ...
     * (3 bytes)". The trim only removes the trailing space left when nothing was cut. Null or
     * empty input gives an empty result.
     */
    public static String hexDump(byte[] d, int max) {
        if (d == null || d.length == 0) return "";
        int n = Math.min(d.length, max);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02X ", d[i]));
        if (d.length > max) sb.append("... (").append(d.length).append(" bytes)");
        return sb.toString().trim();
    }

    /**
     * Returns null when the system Bluetooth service is absent, and callers test for null before
     * scanning or connecting.
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        Context c = MyBikeApp.instance;
        BluetoothManager bm = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }

    /**
     * The checks run in order and the first decisive one wins. A disabled filter accepts
     * everything. Otherwise, classic-only devices and the audio/video, computer, phone and
     * wearable major classes are rejected before the saved-address, name and advertised-UUID tests
     * get a chance to accept.
     */
    public static boolean isCandidateBike(BluetoothDevice device) {
        if (!FeatureFlags.bikeFilterEnabled) return true; // bike filter disabled — mọi BLE device đều hợp lệ

        if (device == null) return false;

        // Lọc bỏ thiết bị Classic Bluetooth (Audio, Điện thoại khác)
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) return false;

        // Dùng BluetoothClass để lọc bỏ thiết bị âm thanh, máy tính, điện thoại, thiết bị đeo
        if (device.getBluetoothClass() != null) {
            int majorClass = device.getBluetoothClass().getMajorDeviceClass();
            if (majorClass == android.bluetooth.BluetoothClass.Device.Major.AUDIO_VIDEO ||
                    majorClass == android.bluetooth.BluetoothClass.Device.Major.COMPUTER ||
                    majorClass == android.bluetooth.BluetoothClass.Device.Major.PHONE ||
                    majorClass == android.bluetooth.BluetoothClass.Device.Major.WEARABLE) {
                return false;
            }
        }

        // Xe đã lưu gần nhất luôn hợp lệ.
        String lastAddr = getLastDeviceAddress();
        if (lastAddr != null && !lastAddr.isEmpty()) {
            // The comparison ignores case, so a stored MAC and a reported MAC that differ only in
            // letter case still match.
            if (device.getAddress().equalsIgnoreCase(lastAddr)) return true;
        }

        // Tên xe
        String name = device.getName();
        if (name != null) {
            // Matching uses lowercase substrings under Locale.ROOT, so the result does not depend
            // on the phone's language setting.
            String nameLower = name.toLowerCase(Locale.ROOT);
            if (nameLower.contains("dat bike") || nameLower.contains("datbike")
                    || nameLower.contains("quantum")
                    || nameLower.contains("weaver")) {
                return true;
            }
        }

        // UUID quảng bá
        if (device.getUuids() != null) {
            // The three service UUIDs are rebuilt into a set on each call, and a match on any one
            // of them accepts the device.
            HashSet<ParcelUuid> serviceUuids = new HashSet<>(Arrays.asList(new ParcelUuid(BikeUuids.SERVICE_DASHBOARD_BIKE),
                    new ParcelUuid(BikeUuids.SERVICE_AUTH_BIKE), new ParcelUuid(BikeUuids.SERVICE_INFO_BIKE)));
            for (ParcelUuid uuid : device.getUuids()) {
                if (serviceUuids.contains(uuid)) return true;
            }
        }

        return false;
    }

    /**
     * Tokens, PINs, per-device modes, the last device and the time-sync date all live in this one
     * private preferences file. The widget battery value is kept in a separate file.
     */
    public static SharedPreferences prefs() {
        return MyBikeApp.instance
                .getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE);
    }

    public static String getLastDeviceAddress() {
        return prefs().getString("lastDeviceAddress", null);
    }

    /**
     * Stores CONTROL under a key built from "mode_" plus the exact MAC string it is given.
     */
    public static void setControlMode(String mac) {
        prefs().edit().putString("mode_" + mac, "CONTROL").apply();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // FIRMWARE v1.11.3 — 2 bước riêng cho Reconnect và Pairing Card Mới
    // ══════════════════════════════════════════════════════════════════════════

    public final void authenticate() throws BleException, InterruptedException {
        // Must run after the GATT connection is up. reconnect also needs the authorization
        // characteristic in characteristicCache and throws if it is absent.
        if (gatt == null) {
            BleDebugLogger.error("BLEManager", "Dừng authenticate(): Không tìm thấy đối tượng BluetoothGatt");
            throw new BleException("Chưa kết nối GATT");
        }

        connectionState.g(ConnectionState.AUTHENTICATING);

        String mac          = gatt.getDevice().getAddress();
        // A device counts as known only when its MAC equals the saved lastDeviceAddress exactly.
        // This comparison is case-sensitive, unlike the one in isCandidateBike.
        boolean isKnown     = mac.equals(getLastDeviceAddress());
        String savedPin     = prefs().getString("authPIN_"   + mac, "");
        String savedToken   = prefs().getString("authToken_" + mac, "");

        // ★ FW_V111X: Reconnect dùng token + AUTHORIZATION_CHAR (91e84eb0)
        // Pairing mới dùng "start" + ADD_CARD_CHAR (c75ebe03)
        BleDebugLogger.debug("BLEManager",
                "🔑 Auth FW 1.11.3 — MAC: " + mac
                        + " | isKnown: "     + isKnown
                        + " | hasToken: "    + !savedToken.isEmpty()
                        + " | hasPIN: "      + !savedPin.isEmpty()
                        + " | forcePairing: false");

        if (!isKnown) {
            connectionState.g(ConnectionState.PAIRING_REQUIRED);
        }

        try {
            // An unknown device or a missing token returns normally without throwing and without
            // sending either broadcast. Callers learn the outcome only from the PAIRING_REQUIRED
            // state.
            if (!isKnown || savedToken.isEmpty()) {
                // Không tự ghép thẻ ở đây; chờ người dùng gọi startAddNewCard()
                connectionState.g(ConnectionState.PAIRING_REQUIRED);
                BleDebugLogger.warn("BLEManager",
                        "⚠️ Chưa có token — dừng ở PAIRING_REQUIRED, chờ startAddNewCard().");
                return;
            }
            // Reconnect trực tiếp bằng token đã lưu
            if (reconnect(savedToken)) {
                // On success, the MAC is saved under a separate saved_mac_address key and marked
                // CONTROL. onAuthenticated then stores lastDeviceAddress and starts the follow-up
                // work, all before AUTH_SUCCESS goes out.
                prefs().edit().putString("saved_mac_address", mac).apply();

                setControlMode(mac);
                BleDebugLogger.debug("BLEManager", "🎉 Xác thực hoàn tất 100%! [FW_V111X]");
                onAuthenticated(mac);
                Intent authSuccessIntent = new Intent("com.du.dtc.helobike.AUTH_SUCCESS");
                // setPackage limits the broadcast to receivers inside this app's own package. The
                // failure intent below does the same.
                authSuccessIntent.setPackage(MyBikeApp.instance.getPackageName());
                MyBikeApp.instance.sendBroadcast(authSuccessIntent);
            } else {
                connectionState.g(ConnectionState.PAIRING_REQUIRED);
                // A rejected token throws here, and the catch below turns that into an AUTH_FAILED
                // broadcast before rethrowing.
                throw new BleException("Xác thực thất bại! Quẹt thẻ từ và thử lại.");
            }

        } catch (Exception ex) {
            // Any exception from the try, including a BleException thrown by reconnect or its
            // writes, produces AUTH_FAILED with the message as the "error" extra. The original
            // exception is then rethrown unchanged.
            Intent failIntent = new Intent("com.du.dtc.helobike.AUTH_FAILED");
            failIntent.putExtra("error", ex.getMessage());
            failIntent.setPackage(MyBikeApp.instance.getPackageName());
            MyBikeApp.instance.sendBroadcast(failIntent);
            throw ex;
        }
    }

    // ── Kết nối ───────────────────────────────────────────────────────────────
    public final void connect(String deviceAddress) {
        // A null or empty address, or a missing adapter, returns silently with no state change and
        // no log entry.
        if (deviceAddress == null || deviceAddress.isEmpty()) return;

        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) return;

        // Ưu tiên thiết bị đã ghép đôi, nếu không có thì lấy theo địa chỉ.
        BluetoothDevice device = null;
        try {
            // Bonded devices are searched first by exact address string. getRemoteDevice serves as
            // the fallback both when none match and when reading the bonded set throws, for
            // example a SecurityException when the Bluetooth permission is missing.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice b : bonded) {
                    if (deviceAddress.equals(b.getAddress())) {
                        device = b;
                        break;
                    }
                }
            }
            if (device == null) {
                device = adapter.getRemoteDevice(deviceAddress);
            }
        } catch (Exception e) {
            device = adapter.getRemoteDevice(deviceAddress); // Fallback
        }

        if (device != null) {
            // The connect work is queued on the single executor thread, so this method returns at
            // once.
            executor.submit(new ActionRunnable(this, 6, device));
        }
    }

    // ── Ngắt kết nối ──────────────────────────────────────────────────────────
    public final void disconnect() {
        // disconnect followed by close releases the GATT client. Nulling the field makes the read
        // and write helpers refuse any later call.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // With the cache cleared, a later connection must refill it before authenticate or any
        // read or write lookup can find characteristics.
        characteristicCache.clear();
        connectionState.g(ConnectionState.DISCONNECTED);
        authenticated.g(false);
        lockStatus.g(new LockStatus.Unknown(""));
        log(BLELogEntry.LogLevel.INFO, "Đã ngắt kết nối");
    }

    // ★ FW_V111X: Ghép thẻ mới — ghi "start" rồi chờ người dùng quẹt thẻ
    public final boolean pairNewCard(String mac) throws BleException, InterruptedException {
        BleDebugLogger.warn("BLEManager",
                "⚠️ [PAIRING FW_V111X] Ghi 'start' → ADD_CARD_CHAR (c75ebe03)...");

        // Without the add-card characteristic, pairing fails with an exception rather than
        // returning false.
        BluetoothGattCharacteristic addCard = characteristicCache.get(BikeUuids.CHARACTERISTIC_WRITE_ADD_CARD_UUID);
        if (addCard == null)
            throw new BleException("Không tìm thấy ADD_CARD_CHAR (c75ebe03) — xe chưa sẵn sàng");

        // If writing "start" fails or times out, the BleException propagates out of this method.
        // Only errors inside the polling loop below are swallowed.
        writeCharacteristic("start".getBytes(StandardCharsets.UTF_8), addCard);

        BleDebugLogger.debug("BLEManager", "Đã ghi 'start'. Đang chờ người dùng quẹt thẻ (tối đa ~5 giây)...");

        // Poll 1 byte từ ADD_CARD_CHAR: 0x01 = card accepted ✅, còn lại = đang chờ ⏳
        for (int i = 1; i <= 5; i++) {
            // Sleeping before each read gives the user time to present the card. Five polls one
            // second apart make a window of roughly five seconds, and an attempt whose read throws
            // still uses up one of the five.
            Thread.sleep(1000);
            try {
                byte[] result    = readCharacteristic(addCard);
                // Masking with 0xFF compares the first byte as an unsigned value. A null or empty
                // result counts as not accepted.
                boolean accepted = result != null && result.length > 0 && (result[0] & 0xFF) == 0x01;
                BleDebugLogger.debug("BLEManager", "Poll ADD_CARD [" + i + "/5]: "
                        + (result != null ? hexDump(result, 4) : "null")
                        + (accepted ? " ✅" : " ⏳"));

                if (accepted) {
                    // Lấy token — thử AUTO_UNLOCK_CHAR (87efab0d) trước, fallback MAC
                    BluetoothGattCharacteristic autoUnlock =
                            characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED);
                    BluetoothGattCharacteristic authChar = characteristicCache.get(BikeUuids.CHARACTERISTIC_READ_AUTHORIZATION_UUID);
                    // The fallback token is the MAC with colons removed, so a 17-character address
                    // becomes 12 characters.
                    String token = mac.replace(":", ""); // fallback

                    // AUTO_UNLOCK_CHAR có thể chứa token sau khi pair xong
                    if (autoUnlock != null) {
                        Thread.sleep(200);
                        byte[] unlockData = readCharacteristic(autoUnlock);
                        BleDebugLogger.debug("BLEManager", "AUTO_UNLOCK_CHAR (87efab0d): "
                                + (unlockData != null ? hexDump(unlockData, 40) : "null"));
                        // Nếu có > 4 bytes → đây là token
                        if (unlockData != null && unlockData.length > 4) {
                            // trim already strips leading and trailing NULs as well as whitespace,
                            // because it removes every character up to U+0020. The replace then
                            // drops NULs left inside. A payload made only of NULs and spaces ends
                            // up empty and keeps the MAC fallback.
                            String tk = new String(unlockData, StandardCharsets.UTF_8)
                                    .trim().replace("\0", "");
                            if (!tk.isEmpty()) {
                                token = tk;
                                BleDebugLogger.debug("BLEManager", "✅ Token từ AUTO_UNLOCK_CHAR: [" + token + "]");
                            }
                        }
                    }

                    // Đọc AUTHORIZATION_CHAR chỉ để ghi log
                    if (authChar != null) {
                        Thread.sleep(100);
                        byte[] authData = readCharacteristic(authChar);
                        BleDebugLogger.debug("BLEManager", "AUTHORIZATION_CHAR (91e84eb0) sau pair: "
                                + (authData != null ? hexDump(authData, 4) : "null") + " [chỉ debug]");
                    }

                    // The token is saved under authToken_ plus the MAC, the key that authenticate
                    // reads and passes to reconnect.
                    prefs().edit().putString("authToken_" + mac, token).apply();
                    BleDebugLogger.debug("BLEManager", "✅ Pairing hoàn tất! Token lưu: [" + token + "]");
                    return true;
                }
            } catch (Exception e) {
                // A failing poll is logged and the loop moves on to the next attempt.
                BleDebugLogger.warn("BLEManager", "Poll attempt " + i + " lỗi: " + e.getMessage());
            }
        }

        // Reached after five polls without an accepted byte.
        BleDebugLogger.error("BLEManager", "❌ Pairing thất bại — thẻ chưa được quẹt hoặc xe không phản hồi");
        return false;
    }

    // ★ FW_V111X: Reconnect — ghi token qua AUTHORIZATION_CHAR (91e84eb0)
    public final boolean reconnect(String token) throws BleException, InterruptedException {
        BleDebugLogger.debug("BLEManager",
                "🔄 [RECONNECT FW_V111X] Token=" + token + " → AUTHORIZATION_CHAR (91e84eb0)");

        // A missing authorization characteristic throws rather than returning false.
        BluetoothGattCharacteristic authChar = characteristicCache.get(BikeUuids.CHARACTERISTIC_READ_AUTHORIZATION_UUID);
        if (authChar == null) {
            BleDebugLogger.error("BLEManager", "❌ Không tìm thấy AUTHORIZATION_CHAR (91e84eb0)!");
            throw new BleException("Không tìm thấy characteristic AUTHORIZATION để reconnect");
        }

        // The token is sent as UTF-8 bytes. A failed write throws out of reconnect instead of
        // returning false, and authenticate turns that into an AUTH_FAILED broadcast.
        writeCharacteristic(token.getBytes(StandardCharsets.UTF_8), authChar);
        // Unlike pairNewCard, the one-second wait follows each read. Reads therefore start at
        // about 0.5, 1.5, 2.5, 3.5 and 4.5 seconds, plus the time each read takes.
        Thread.sleep(500);

        // Poll 1 byte: 0x01 = reconnect OK, còn lại = từ chối/chờ
        for (int i = 1; i <= 5; i++) {
            try {
                byte[] result    = readCharacteristic(authChar);
                boolean accepted = result != null && result.length > 0 && (result[0] & 0xFF) == 0x01;
                BleDebugLogger.debug("BLEManager", "Poll AUTHORIZATION_CHAR [" + i + "/5]: "
                        + (result != null ? hexDump(result, 8) : "null")
                        + (accepted ? " ✅" : " ⏳"));

                if (accepted) {
                    BleDebugLogger.debug("BLEManager", "✅ Reconnect FW_V111X thành công!");
                    return true;
                }
            } catch (Exception e) {
                BleDebugLogger.warn("BLEManager", "Poll attempt " + i + " lỗi: " + e.getMessage());
            }
            Thread.sleep(1000);
        }

        BleDebugLogger.error("BLEManager", "❌ Reconnect thất bại sau 5 lần — token không được chấp nhận");
        return false;
    }

    // ── Xác thực thành công ───────────────────────────────────────────────────
    public final void onAuthenticated(String mac) {
        log(BLELogEntry.LogLevel.SUCCESS, "Xác thực hoàn tất!");
        // The authenticated flag, lastDeviceAddress and READY are set before any follow-up write,
        // so READY stands even if the steps below fail. Each step catches its own exceptions, so a
        // failure in one does not stop the next.
        authenticated.g(true);
        prefs().edit().putString("lastDeviceAddress", mac).apply();
        connectionState.g(ConnectionState.READY);

        // 1. Time Sync — mỗi ngày một lần, gửi số giây tính từ nửa đêm
        try {
            // The date uses the fixed Asia/Ho_Chi_Minh zone, not the phone's zone, and is
            // formatted as yyyyMMdd. Calendar.MONTH is zero-based, hence the plus one.
            java.util.Calendar now = java.util.Calendar.getInstance(
                    java.util.TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
            String todayDate = String.format(java.util.Locale.ROOT, "%04d%02d%02d",
                    now.get(java.util.Calendar.YEAR),
                    now.get(java.util.Calendar.MONTH) + 1,
                    now.get(java.util.Calendar.DAY_OF_MONTH));
            // Sync runs at most once per calendar day. The date is saved only after a write
            // succeeds, so a missing characteristic or a failed write leads to another try on the
            // next authentication.
            if (!todayDate.equals(prefs().getString("lastTimeSyncDate", null))) {
                // Sends seconds since local midnight as decimal text. At 13:05:09 this is 13*3600
                // + 5*60 + 9 = 47109, written as the five ASCII bytes "47109".
                int seconds = now.get(java.util.Calendar.HOUR_OF_DAY) * 3600
                        + now.get(java.util.Calendar.MINUTE) * 60
                        + now.get(java.util.Calendar.SECOND);
                BluetoothGattCharacteristic characteristic = characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_TIME_SYNC_CHANGED);
                if (characteristic != null) {
                    writeCharacteristic(String.valueOf(seconds).getBytes(StandardCharsets.UTF_8), characteristic);
                    prefs().edit().putString("lastTimeSyncDate", todayDate).apply();
                }
            }
        } catch (Exception ignored) {}

        // 2. Ghi proximity token vào AUTO_UNLOCK_CHAR
        try {
            // Unlike the time sync, this write happens on every authentication.
            BluetoothGattCharacteristic characteristic = characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED);
            if (characteristic != null) {
                String proxToken = prefs().getString("proximityToken", "");
                writeCharacteristic(proxToken.getBytes(StandardCharsets.UTF_8), characteristic);
            }
        } catch (Exception ignored) {}

        // Bật notify SERVICE_CHANGED ngay sau khi Auth thành công
        try {
            BluetoothGattCharacteristic characteristic = characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_SERVICE_CHANGED);
            if (characteristic != null) {
                if (gatt != null) {
                    // Two steps are needed: setCharacteristicNotification enables local delivery,
                    // and writing the CCCD descriptor asks the bike to start sending.
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor cccd = characteristic.getDescriptor(BleGattCallback.CCCD_UUID);
                    if (cccd != null) {
                        // From API 33 the write that takes the value as an argument is used. Older
                        // releases set the value on the descriptor and then write it.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            GattCompat.writeDescriptor(gatt, cccd,
                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(cccd);
                        }
                    }
                }
                Thread.sleep(200); // Đợi gói tin CCCD gửi đi
            }
        } catch (Exception ignored) {}

        try {
            // Refreshes lockStatus right after login. A missing characteristic or a read error is
            // ignored here.
            readLockStatus();
        } catch (Exception ignored) {}

        // 3. GATT Dump
        executor.submit(new GattServiceDumper(this, 0));

        // 4. Lặp tác vụ định kỳ mỗi 2 giây
        if (syncFuture != null) syncFuture.cancel(true);
        // Cancelling any earlier task first leaves a single two-second job after repeated
        // authentications. The new job's first run starts immediately.
        syncFuture = scheduler.scheduleAtFixedRate(
                new GattServiceDumper(this, 2), 0, 2000, TimeUnit.MILLISECONDS);
    }

    // ── State helpers ─────────────────────────────────────────────────────────
    public final boolean isConnectedOrBusy() {
        // The five listed states give true. Any other state, such as DISCONNECTED, SCANNING or
        // BLUETOOTH_OFF, and null give false.
        ConnectionState state = connectionState.getValue();
        return state != null
                && (state == ConnectionState.CONNECTING
                || state == ConnectionState.CONNECTED
                || state == ConnectionState.AUTHENTICATING
                || state == ConnectionState.PAIRING_REQUIRED
                || state == ConnectionState.READY);
    }

    public final boolean isTransitioning() {
        // A null value matches none of the states, so no null check is needed. CONNECTED is
        // excluded here. startScan uses this check so it does not overwrite connecting,
        // authenticating, pairing or ready with SCANNING, BLUETOOTH_OFF or DISCONNECTED.
        ConnectionState state = connectionState.getValue();
        return state == ConnectionState.CONNECTING
                || state == ConnectionState.AUTHENTICATING
                || state == ConnectionState.PAIRING_REQUIRED
                || state == ConnectionState.READY;
    }

    // ── Log helper ────────────────────────────────────────────────────────────
    public final synchronized void log(BLELogEntry.LogLevel level, String message) {
        // Luôn ghi ra logcat, kể cả khi panel log trong app bị tắt
        String line = level.name() + " " + message;
        Log.d("MainActivity", "[BLEManager] " + line);

        if (!logEnabled) return;
        BLELogEntry entry = new BLELogEntry(0L, level, message);
        List<BLELogEntry> list = logEntries.getValue();
        // A new list is published each time, so a list observers hold never changes under them.
        list = list == null ? new ArrayList<>() : new ArrayList<>(list);
        // Once the list holds 2000 entries, the oldest is removed before appending, so it never
        // grows past 2000. Because the method is synchronized, two callers cannot both copy the
        // same old list and lose one entry.
        if (list.size() >= 2_000) list.remove(0);
        list.add(entry);
        logEntries.g(list);
    }

    // ── Đọc lại trạng thái khoá cho tới khi thoả điều kiện ───────────────────
    public final void pollUntil(LockStatusPredicate predicate)
            throws BleException, InterruptedException {
        // Makes up to five reads, each after a 400 ms pause, about two seconds plus read time in
        // all. Running out of tries returns normally, just as a match does, while a read error
        // propagates to the caller.
        int tries = 5;
        for (int i = 0; i < tries; i++) {
            Thread.sleep(400);
            if (predicate.test(readLockStatus())) return;
        }
    }

    // ── Đọc LockStatus từ ON_OFF_BIKE char ───────────────────────────────────
    public final LockStatus readLockStatus() throws BleException, InterruptedException {
        // The lock state comes from the unlock-command characteristic. The decoded status is
        // passed to lockStatus and also returned.
        BluetoothGattCharacteristic characteristic = characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED);
        if (characteristic == null) throw new BleException("Không tìm thấy ON_OFF_BIKE char");
        byte[]     raw    = readCharacteristic(characteristic);
        LockStatus status = LockStatus.Companion.fromBytes(raw);
        lockStatus.g(status);

        return status;
    }

    // ── Đọc characteristic đồng bộ ────────────────────────────────────────────
    public final byte[] readCharacteristic(BluetoothGattCharacteristic characteristic)
            throws BleException, InterruptedException {
        // The pending entry is registered before the read starts, so a callback that arrives
        // quickly can already find it by UUID.
        if (gatt == null || connectionState.getValue() == ConnectionState.DISCONNECTED) throw new BleException("Đã ngắt kết nối");

        CountDownLatch latch = new CountDownLatch(1);
        boolean[]      ok   = {false};
        byte[][]       data = {null};

        PendingRead pr = new PendingRead(ok, data, latch);
        readCallbacks.put(characteristic.getUuid(), pr);
        boolean initiated = gatt.readCharacteristic(characteristic);
        // Android queues only one GATT operation at a time and refuses others, for example while
        // another operation is still outstanding. When the read is refused, the entry is removed
        // and the call fails at once.
        if (!initiated) {
            readCallbacks.remove(characteristic.getUuid());
            throw new BleException("Read initiation failed");
        }

        // Chờ callback đọc tối đa 20s
        latch.await(20, TimeUnit.SECONDS);

        // A timeout and a reported failure both leave ok[0] false and raise the same exception. On
        // success, data[0] holds whatever value was stored there.
        if (!ok[0]) throw new BleException("Read failed or timed out");
        return data[0];
    }

    public final void startAddNewCard() {
        // Without a GATT connection, false is reported immediately. Otherwise the MAC is captured
        // now, before gatt can change, and the job is queued on the executor.
        if (gatt == null) {
            BleDebugLogger.error("BLEManager", "startAddNewCard: bluetoothGatt null");
            addCardResult.g(false);
            return;
        }
        String mac = gatt.getDevice().getAddress();
        executor.submit(new ActionRunnable(this, 8, mac));
    }

    // ── Quét BLE ──────────────────────────────────────────────────────────────
    public final void startScan() {
        // Any scan still running with the same callback is stopped first, so a restart neither
        // leaves two scans nor fails because the callback is already registered.
        ScanCallbackHandler cb = scanCallback;
        try {
            BluetoothAdapter a = getBluetoothAdapter();
            if (a != null && a.getBluetoothLeScanner() != null)
                a.getBluetoothLeScanner().stopScan(cb);
        } catch (Exception ignored) {}

        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            log(BLELogEntry.LogLevel.ERROR, "Bluetooth adapter không khả dụng");
            // The state changes only when no connection is in progress, so a failed scan never
            // hides a connecting or ready state.
            if (!isTransitioning()) connectionState.g(ConnectionState.BLUETOOTH_OFF);
            return;
        }
        if (!adapter.isEnabled()) {
            log(BLELogEntry.LogLevel.WARNING, "Bluetooth chưa bật");
            if (!isTransitioning()) connectionState.g(ConnectionState.BLUETOOTH_OFF);
            return;
        }

        if (!isTransitioning()) connectionState.g(ConnectionState.SCANNING);
        // Each scan clears the selection and the seen-address set.
        selectedBike.g(null);
        seenAddresses.clear();
        log(BLELogEntry.LogLevel.BLE, "Bắt đầu quét BLE...");

        // ── Nạp sẵn các xe đã ghép đôi ──
        List<DiscoveredBike> preLoaded = new ArrayList<>();
        // A single set covers both sources. A device that is both bonded and connected appears
        // once, as bonded with -50, while connected-only devices get -40.
        HashSet<String> seen = new HashSet<>();
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice d : bondedDevices) {
                if (isCandidateBike(d) && seen.add(d.getAddress())) {
                    String name = d.getName() != null ? d.getName() : "Đã lưu [" + d.getAddress() + "]";
                    preLoaded.add(new DiscoveredBike(d.getAddress(), name, -50));
                }
            }
        }

        // Thêm các xe đang kết nối GATT với máy
        BluetoothManager bm = (BluetoothManager) MyBikeApp.instance.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm != null) {
            // Adds devices that already hold a GATT connection to the phone, which a scan might
            // not report.
            List<BluetoothDevice> activeDevices = bm.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice d : activeDevices) {
                if (isCandidateBike(d) && seen.add(d.getAddress())) {
                    String name = d.getName() != null ? d.getName() : "Đang kết nối [" + d.getAddress() + "]";
                    preLoaded.add(new DiscoveredBike(d.getAddress(), name, -40));
                }
            }
        }

        // Cập nhật danh sách xe ngay
        discoveredBikes.g(preLoaded);

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            try {
                // Không dùng ScanFilter — lọc trong callback
                List<ScanFilter> filters = null;
                // Low-latency mode is the highest-duty-cycle scan setting, which gives the fastest
                // results.
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                scanner.startScan(filters, settings, cb);
                // Tự dừng quét sau 15 giây
                if (scanFuture != null) scanFuture.cancel(true);
                scanFuture = scheduler.schedule(
                        new GattServiceDumper(this, 1), 15, TimeUnit.SECONDS);
            } catch (SecurityException e) {
                // A missing runtime permission at scan start is logged, and the list preloaded
                // above stays as it is.
                log(BLELogEntry.LogLevel.ERROR, "Thiếu quyền Bluetooth/Location: " + e.getMessage());
                if (!isTransitioning()) connectionState.g(ConnectionState.DISCONNECTED);
            }
        }
    }

    // ── Dừng quét ─────────────────────────────────────────────────────────────
    public final void stopScan() {
        // Cancelling the scheduled task first stops it from firing after a manual stop. Only a
        // SCANNING state is reset to DISCONNECTED, so stopping during a connection leaves that
        // state alone.
        if (scanFuture != null) scanFuture.cancel(true);
        try {
            BluetoothAdapter a = getBluetoothAdapter();
            if (a != null && a.getBluetoothLeScanner() != null)
                a.getBluetoothLeScanner().stopScan(scanCallback);
        } catch (Exception ignored) {}
        if (connectionState.getValue() == ConnectionState.SCANNING)
            connectionState.g(ConnectionState.DISCONNECTED);
        log(BLELogEntry.LogLevel.INFO, "Đã dừng quét");
    }

    // ── Ghi characteristic đồng bộ ────────────────────────────────────────────
    public final void writeCharacteristic(byte[] data, BluetoothGattCharacteristic characteristic)
            throws BleException, InterruptedException {
        // Same contract as readCharacteristic but with a five-second wait. The outgoing value is
        // logged as hex first, up to 1000 bytes.
        if (gatt == null || connectionState.getValue() == ConnectionState.DISCONNECTED) throw new BleException("Đã ngắt kết nối");
        UUID charUuid = characteristic.getUuid();
        log(BLELogEntry.LogLevel.BLE, "TX [" + charUuid.toString().toUpperCase() + "]: " + hexDump(data, 1000));
        CountDownLatch latch       = new CountDownLatch(1);
        boolean[]      writeResult = {false};
        // Registered before the write starts, so a quick callback finds the pending entry.
        writeCallbacks.put(charUuid, new PendingWrite(writeResult, latch));
        boolean ok;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From API 33, initiation is reported as a status code, where SUCCESS means the write
            // was queued. Older releases return a boolean and send the value stored on the
            // characteristic.
            ok = GattCompat.writeCharacteristic(gatt, characteristic, data) == BluetoothStatusCodes.SUCCESS;
        } else {
            // The default write type asks the bike for a response, and that response is what the
            // latch waits on.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(data);
            ok = gatt.writeCharacteristic(characteristic);
        }
        if (!ok) {
            writeCallbacks.remove(charUuid);
            throw new BleException("Write initiation failed");
        }
        // Chờ callback ghi tối đa 5s
        latch.await(5, TimeUnit.SECONDS);
        // A timeout and a reported failure both throw. pairNewCard and reconnect rely on this,
        // since a failed write ends them with an exception rather than a false result.
        if (!writeResult[0]) throw new BleException("Write failed or timed out");
    }
}
