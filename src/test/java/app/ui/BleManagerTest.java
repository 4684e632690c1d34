/*
 * Exercises BleManager under Robolectric against a StandInBike and shadowed Bluetooth services. It
 * covers scanning and the bike filter, token authentication and card pairing, telemetry,
 * disconnects, the capped log with its export, and static helpers. Each test starts from a fresh
 * singleton with the filter on and records the connectionState values its observer sees.
 * Background work is awaited by polling with the main looper idled, then drained, and tearDown
 * stops both thread pools.
 */
package app.ui;

import static app.ui.BikeUuids.*;
import static com.du.dtc.helobike.model.ConnectionState.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.StandInBike.ADDRESS;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.du.dtc.helobike.log.BleDebugLogger;
import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.BatteryTelemetry;
import com.du.dtc.helobike.model.ConnectionState;
import com.du.dtc.helobike.model.DashboardTelemetry;
import com.du.dtc.helobike.model.DiscoveredBike;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInBike;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothManager bm = (BluetoothManager) app.getSystemService(Application.BLUETOOTH_SERVICE);
    private StandInBike bike;
    private BleManager ble;
    private final List<ConnectionState> states = new ArrayList<>();
    /**
     * Prefix of the broadcast actions sent for authentication results; tests append SUCCESS or
     * FAILED.
     */
    private static final String AUTH = "com.du.dtc.helobike.AUTH_";

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new manager, so no cache, token
        // state or observer carries over from another test.
        BleManager.instance = null;
        FeatureFlags.bikeFilterEnabled = true;
        bike = new StandInBike();
        ble = BleManager.getInstance();
        ble.connectionState.observeForever(states::add);
    }

    @After
    public void tearDown() {
        ble.executor.shutdownNow();
        ble.scheduler.shutdownNow();
    }

    @Test
    public void scanListsBondedConnectedAndAdvertisedBikes() {
        // Four sources: the StandInBike bonded and advertising at -70, a connected candidate Xe 2,
        // an advertising candidate Xe 3 at -66, and Phone, which lacks the bike service and so is
        // filtered out.
        bike.bond();
        bike.advertise(-70);
        shadowOf(bm).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, candidate("5E:1F:00:00:00:02", "Xe 2"));
        BluetoothDevice bike3 = candidate("5E:1F:00:00:00:03", "Xe 3");
        advertise(bike3, -66);
        advertise(device("5E:1F:00:00:00:04", "Phone"), -40);
        ble.startScan();
        // the bonded bike advertising refreshes its entry (listed once)
        assertEquals(List.of(new DiscoveredBike(ADDRESS, "Stand-in bike", -70),
                new DiscoveredBike("5E:1F:00:00:00:02", "Xe 2", -40),
                new DiscoveredBike("5E:1F:00:00:00:03", "Xe 3", -66)), ble.discoveredBikes.getValue());
        // A second result for Xe 3 changes its RSSI in place, so the list keeps three entries in
        // the same order.
        ble.scanCallback.onScanResult(1, new ScanResult(bike3, null, -61, 0));
        assertEquals(-61, ble.discoveredBikes.getValue().get(2).getRssi());
        assertEquals(3, ble.discoveredBikes.getValue().size());
        assertEquals(SCANNING, ble.connectionState.getValue());

        FeatureFlags.bikeFilterEnabled = false;
        ble.startScan();
        assertTrue(ble.discoveredBikes.getValue().contains(new DiscoveredBike("5E:1F:00:00:00:04", "Phone", -40)));
        ble.stopScan();
        assertTrue(shadowOf(bm.getAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertEquals(DISCONNECTED, ble.connectionState.getValue());
    }

    @Test
    public void scanWithBluetoothOffOnlyLogs() {
        // With the adapter disabled, startScan sets BLUETOOTH_OFF and logs, and it lists nothing
        // even though the bike is advertising.
        shadowOf(bm.getAdapter()).setEnabled(false);
        bike.advertise(-58);
        ble.startScan();
        assertEquals(BLUETOOTH_OFF, ble.connectionState.getValue());
        assertEquals("Bluetooth chưa bật", lastLog().getMessage());
        assertTrue(ble.discoveredBikes.getValue().isEmpty());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The state-change broadcast is handled on the main looper, so the looper must be idled
        // before the state reads DISCONNECTED again.
        idle();
        assertEquals(DISCONNECTED, ble.connectionState.getValue());
    }

    @Test
    public void connectCachesCharacteristicsAndAsksForPairing() throws Exception {
        connect(null);
        // Without a saved token the connection ends at PAIRING_REQUIRED; distinct drops repeats,
        // since the observer may see a state more than once.
        assertEquals(List.of(DISCONNECTED, CONNECTING, CONNECTED, AUTHENTICATING, PAIRING_REQUIRED), states.stream().distinct().toList());
        assertEquals(12, ble.characteristicCache.size());
    }

    @Test
    public void knownTokenAuthenticates() throws Exception {
        connect("tok-1");
        assertTrue(ble.authenticated.getValue());
        assertNotNull(broadcast(AUTH + "SUCCESS"));
        assertEquals("Locked", ble.lockStatus.getValue().toString());
        assertTrue(new String(bike.writes(CHARACTERISTIC_ON_TIME_SYNC_CHANGED).get(0), UTF_8).matches("\\d{1,5}"));
        assertTrue(ble.logEntries.getValue().stream().anyMatch(e -> e.getMessage().equals("Service " + SERVICE_AUTH_BIKE)));
        // Signal strength is published asynchronously, so the test waits for the bike's first RSSI
        // and then for the changed one.
        await(() -> ble.signalStrength.getValue() == -60);
        bike.setRssi(-72);
        await(() -> ble.signalStrength.getValue() == -72);
    }

    @Test
    public void refusedTokenBroadcastsAuthFailed() throws Exception {
        bike.setToken("good");
        // The saved token differs from the one the bike accepts, so authentication is refused.
        BleManager.prefs().edit().putString("lastDeviceAddress", ADDRESS).putString("authToken_" + ADDRESS, "bad").commit();
        ble.connect(ADDRESS);
        await(() -> broadcast(AUTH + "FAILED") != null);
        assertEquals("Xác thực thất bại! Quẹt thẻ từ và thử lại.", broadcast(AUTH + "FAILED").getStringExtra("error"));
        assertEquals(PAIRING_REQUIRED, ble.connectionState.getValue());
    }

    @Test
    public void startAddNewCardPairsAndStoresToken() throws Exception {
        System.gc(); // preferences hold their listeners weakly
        ble.startAddNewCard();
        assertEquals(false, ble.addCardResult.getValue());
        connect(null);
        ble.startAddNewCard();
        // Once connected, adding a card writes start, then stores the token the bike hands back
        // under authToken_ plus the address, and ends READY.
        await(() -> Boolean.TRUE.equals(ble.addCardResult.getValue()) && ble.connectionState.getValue() == READY);
        assertEquals("start", new String(bike.writes(CHARACTERISTIC_WRITE_ADD_CARD_UUID).get(0), UTF_8));
        assertEquals(bike.token(), BleManager.prefs().getString("authToken_" + ADDRESS, null));
        assertTrue(ble.hasSavedDevice.getValue());
    }

    @Test
    public void notificationsPublishTelemetry() throws Exception {
        connect(null);
        // soc is a fraction: 0.5 is stored for the widget as 50 percent under BATTERY_PCT.
        bike.sendBattery("{\"voltage\":72.5,\"current\":-3.5,\"soc\":{\"soc\":0.5,\"cycles\":12}}");
        BatteryTelemetry battery = ble.batteryTelemetry.getValue();
        assertEquals(new BatteryTelemetry(72.5, -3.5, 0.5, 12.0), battery);
        assertEquals(50, app.getSharedPreferences("WidgetPrefs", 0).getInt("BATTERY_PCT", -1));
        // Malformed JSON is dropped, and the earlier telemetry object stays published rather than
        // being replaced or cleared.
        bike.sendBattery("{not json");
        assertSame(battery, ble.batteryTelemetry.getValue());

        bike.sendDashboard(1234.5f, 42f, 55.5f, -3f);
        DashboardTelemetry d = ble.positionFix.getValue();
        assertArrayEquals(new float[]{1234.5f, 42f, 55.5f, -3f},
                new float[]{d.getOdometerKm(), d.getSpeedKmh(), d.getMotorTemp(), d.getControllerTemp()}, 0f);
        // Cut to 39 bytes, this payload publishes a fix with odometer 0, not the 9 written at
        // offset 0.
        byte[] short39 = Arrays.copyOf(ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putFloat(0, 9f).array(), 39);
        BleManager.onNotification(ble, CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED, short39);
        assertEquals(0f, ble.positionFix.getValue().getOdometerKm(), 0f);
    }

    @Test
    public void disconnectAndDroppedLinkEndDisconnected() throws Exception {
        connect("tok-1");
        ble.disconnect();
        assertDisconnected();
        ble.connect(ADDRESS);
        await(() -> ble.connectionState.getValue() == READY);
        // Draining first lets the post-connect tasks finish, so the drop is tested from a settled
        // READY state.
        drain();
        bike.dropLink();
        assertDisconnected();
    }

    @Test
    public void logsFeedEntriesFileAndExport() throws Exception {
        List<BLELogEntry> list = ble.logEntries.getValue();
        // Fills the list to 2000 entries; one more entry drops the oldest, so the former second
        // entry moves to the front.
        for (int i = 0; list.size() < 2000; i++) list.add(new BLELogEntry(i, BLELogEntry.LogLevel.INFO, "old" + i));
        String second = list.get(1).getMessage();
        ble.log(BLELogEntry.LogLevel.ERROR, "boom");
        assertEquals(2000, ble.logEntries.getValue().size());
        assertEquals(second, ble.logEntries.getValue().get(0).getMessage());
        assertEquals(BLELogEntry.LogLevel.ERROR, lastLog().getLevel());
        Thread[] writers = new Thread[4];
        for (int t = 0; t < writers.length; t++) {
            // Four threads log 500 entries each at the same time; all 2000 must survive, which
            // also fills the capped list with them.
            writers[t] = new Thread(() -> { for (int i = 0; i < 500; i++) ble.log(BLELogEntry.LogLevel.INFO, "x"); });
            writers[t].start();
        }
        for (Thread writer : writers) writer.join();
        assertEquals(2000, ble.logEntries.getValue().stream().filter(e -> e.getMessage().equals("x")).count());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // With the log file deleted there is nothing to send, so export shows a toast and starts
        // no activity.
        BleDebugLogger.logFile().delete();
        BleDebugLogger.exportLogs(activity);
        assertEquals("Không có log để gửi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // warn writes to logcat at WARN level and appends a line ending in W/BLE plus the message
        // to the log file.
        BleDebugLogger.warn("BLE", "xin chào");
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("BLE").get(0).type);
        String text = new String(Files.readAllBytes(BleDebugLogger.logFile().toPath()), UTF_8);
        assertTrue(text, text.endsWith(" W/BLE: xin chào\n"));
        // Now export opens a chooser wrapping an ACTION_SEND intent whose EXTRA_TEXT is the whole
        // file.
        BleDebugLogger.exportLogs(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void candidateBikeRules() {
        // With the filter off anything passes, even null; with it on, null is refused and a device
        // is accepted by its advertised service.
        FeatureFlags.bikeFilterEnabled = false;
        assertTrue(BleManager.isCandidateBike(null));
        FeatureFlags.bikeFilterEnabled = true;
        assertFalse(BleManager.isCandidateBike(null));
        assertTrue(BleManager.isCandidateBike(bike.device)); // by advertised service UUID
        BluetoothDevice other = device("5E:1F:00:00:00:07", "Speaker");
        assertFalse(BleManager.isCandidateBike(other));
        // Saving Speaker's address in lower case as the last device makes it a candidate, so that
        // match ignores case.
        BleManager.prefs().edit().putString("lastDeviceAddress", "5e:1f:00:00:00:07").commit();
        assertTrue(BleManager.isCandidateBike(other));
        BluetoothDevice classic = candidate("5E:1F:00:00:00:08", "Xe cũ");
        // A classic-only device and an audio/video device are refused even though both advertise
        // the bike service.
        shadowOf(classic).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertFalse(BleManager.isCandidateBike(classic));
        BluetoothDevice audio = candidate("5E:1F:00:00:00:09", "Loa");
        shadowOf(audio).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        assertFalse(BleManager.isCandidateBike(audio));
    }

    @Test
    public void hexDumpFormatsAndCuts() {
        // Bytes print as upper-case hex joined by spaces; past the limit the rest becomes an
        // ellipsis and the total byte count.
        assertEquals("", BleManager.hexDump(null, 4));
        assertEquals("01 AB 02", BleManager.hexDump(new byte[]{1, (byte) 0xAB, 2}, 3));
        assertEquals("01 AB ... (3 bytes)", BleManager.hexDump(new byte[]{1, (byte) 0xAB, 2}, 2));
    }

    @Test
    public void readAndWriteFailWithoutLinkOrStart() throws Exception {
        // The characteristic is made here rather than found on the bike, so even when connected
        // the read and write cannot start.
        BluetoothGattCharacteristic loose = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        assertEquals("Đã ngắt kết nối", error(() -> ble.readCharacteristic(loose)));
        assertEquals("Đã ngắt kết nối", error(() -> ble.writeCharacteristic(new byte[1], loose)));
        connect(null);
        assertEquals("Read initiation failed", error(() -> ble.readCharacteristic(loose)));
        assertEquals("Write initiation failed", error(() -> ble.writeCharacteristic(new byte[1], loose)));
        assertTrue(ble.readCallbacks.isEmpty() && ble.writeCallbacks.isEmpty());
        ble.connectionState.i(DISCONNECTED);
        // readLockStatus now fails with the same message as before connecting, though the link was
        // opened.
        assertEquals("Đã ngắt kết nối", error(() -> ble.readLockStatus()));
    }

    /**
     * Like Runnable but may throw checked exceptions, so blocking BleManager calls can be passed
     * to error.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the message of the BleException the call throws; other exceptions propagate, and no
     * exception at all fails the test.
     */
    private static String error(Call call) throws Exception {
        try {
            call.run();
        } catch (BleException e) {
            return e.getMessage();
        }
        throw new AssertionError("no BleException");
    }

    /**
     * A token is stored on the bike and as the last device's token, so connect should end READY;
     * with null it should stop at PAIRING_REQUIRED.
     */
    private void connect(String token) throws Exception {
        if (token != null) {
            bike.setToken(token);
            BleManager.prefs().edit().putString("lastDeviceAddress", ADDRESS).putString("authToken_" + ADDRESS, token).commit();
        }
        ble.connect(ADDRESS);
        await(() -> ble.connectionState.getValue() == (token == null ? PAIRING_REQUIRED : READY));
        drain();
    }

    /** Lets the executor finish authenticate and the GATT dump. */
    private void drain() throws Exception {
        // Each empty task is waited on in turn, the second covering work queued while the first
        // ran; idle then delivers main-thread posts.
        for (int i = 0; i < 2; i++) ble.executor.submit(() -> { }).get();
        idle();
    }

    private void assertDisconnected() {
        idle();
        assertEquals(DISCONNECTED, ble.connectionState.getValue());
        assertTrue(ble.characteristicCache.isEmpty());
        assertFalse(ble.authenticated.getValue());
    }

    /**
     * An LE device with a name and no service UUIDs, which the bike filter refuses unless its
     * address is the saved one.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice d = bm.getAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setType(BluetoothDevice.DEVICE_TYPE_LE);
        return d;
    }

    /** A device that advertises the bike's dashboard service. */
    private BluetoothDevice candidate(String address, String name) {
        BluetoothDevice d = device(address, name);
        shadowOf(d).setUuids(new ParcelUuid[]{new ParcelUuid(BikeUuids.SERVICE_DASHBOARD_BIKE)});
        return d;
    }

    private void advertise(BluetoothDevice d, int rssi) {
        shadowOf(bm.getAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, rssi, 0));
    }

    private Intent broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
    }

    private BLELogEntry lastLog() {
        List<BLELogEntry> list = ble.logEntries.getValue();
        return list.get(list.size() - 1);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, idling the main looper each round; the final assert
        // fails if the condition never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
