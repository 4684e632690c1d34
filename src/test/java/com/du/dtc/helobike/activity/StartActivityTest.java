/*
 * Robolectric tests of StartActivity, the screen that drives the shared BleManager and starts or
 * stops BikeBackgroundService. They cover permission and location prompts on open, the status and
 * mode lines, scanning and the bike filter, card pairing, the auth toggle, lock and power
 * commands, connect and forget, and the log panel. The StandInBike answers the real connects.
 * setUp resets the singleton and the static filter flag. The @After step shuts down any manager's
 * threads so background work cannot leak into the next test. Service starts are read back one by
 * one through the application shadow.
 */
package com.du.dtc.helobike.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BikeUuids;
import app.ui.BleManager;
import app.ui.FeatureFlags;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.R;
import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.ConnectionState;
import com.du.dtc.helobike.model.LockStatus;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInBike;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final String MAC = StandInBike.ADDRESS;
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInBike bike;
    private StartActivity activity;

    @Before
    public void setUp() {
        BleManager.instance = null;
        // bikeFilterEnabled is static and the show-all test flips it, so it is reset to on before
        // every test.
        FeatureFlags.bikeFilterEnabled = true;
        bike = new StandInBike();
    }

    @After
    public void stopBackgroundWork() {
        // Only a manager that a test actually created is shut down. shutdownNow interrupts tasks
        // still waiting or sleeping on its executor and scheduler.
        BleManager m = BleManager.instance;
        if (m != null) {
            m.executor.shutdownNow();
            m.scheduler.shutdownNow();
        }
    }

    private BleManager open() {
        // setup() takes the activity through create, start and resume. The returned manager lets
        // tests push values straight into its observables.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        return activity.bleManager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds. The idle before the assert
     * flushes UI updates posted by the last background change.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        // The idle after the click runs handlers the click posted to the main looper before the
        // test asserts. press does the same for dialog buttons.
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Returns the most recent AlertDialog shown in this test, or null when none has been
        // shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences("BikeAppPrefs", 0);
    }

    private void saveBike() {
        appPrefs().edit().putString("saved_mac_address", MAC).apply();
    }

    private void assertServiceStarted(String action) {
        // getNextStartedService removes the intent it returns, so successive calls check
        // successive starts. A null action means a plain start with no command.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BikeBackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private void location(boolean gps) {
        // GPS follows the argument and the network provider is always off, so location counts as
        // on only through GPS.
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @Test
    public void openAsksMissingPermissionsThenOffersLocationSettingsOrSkipsToTheSavedBike() throws Exception {
        location(false);
        saveBike();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BleManager m = open();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS}, asked);

        // Results use PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1). One denial shows the
        // toast, and no location dialog appears even after a second.
        activity.onRequestPermissionsResult(123, asked, new int[]{0, -1});
        idleFor(1000);
        assertTrue(ShadowToast.showedToast("Cần cấp quyền Bluetooth và Thông báo để tự kết nối"));
        assertNull(dialog());

        // new int[2] holds two zeros, meaning both permissions were granted. The location dialog
        // then appears exactly 500 ms later: not at 499 ms, but at 500.
        activity.onRequestPermissionsResult(123, asked, new int[2]);
        idleFor(499);
        assertNull(dialog());
        idleFor(1);
        assertEquals("Yêu cầu bật Vị trí", shadowOf(dialog()).getTitle().toString());
        // The positive button opens location settings and starts no service. The negative button
        // on the same dialog starts the service and connects to the saved bike, which is seen as a
        // non-null gatt.
        press(BUTTON_POSITIVE);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
        press(BUTTON_NEGATIVE);
        assertServiceStarted(null);
        waitFor(() -> m.gatt != null);
    }

    @Test
    public void openWithPermissionsHeldAndOneProviderOnReconnectsAtOnce() throws Exception {
        // With every permission held and GPS on, nothing is requested and the service starts at
        // once. The link reaches PAIRING_REQUIRED because no token is stored.
        location(true);
        saveBike();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        open();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertServiceStarted(null);
        waitFor(() -> activity.connectionState == ConnectionState.PAIRING_REQUIRED);
    }

    @Test
    public void statusLineShowsRssiOnlyWhenLinkedAndAuthToggleNeedsLinkAndToken() {
        BleManager m = open();
        View auth = activity.findViewById(R.id.btnAuthToggle);
        assertEquals("Chế độ: Chưa xác thực", text(R.id.tvMode));
        m.signalStrength.i(-67);
        m.connectionState.i(ConnectionState.SCANNING);
        assertEquals("Trạng thái: SCANNING", text(R.id.tvStatus));
        m.connectionState.i(ConnectionState.CONNECTED);
        assertEquals("Trạng thái: CONNECTED -67dBm", text(R.id.tvStatus));
        assertEquals("Ngắt kết nối", text(R.id.tvConnectLabel));
        assertFalse(auth.isEnabled());
        assertEquals(0.4f, auth.getAlpha(), 0);

        // After a saved bike and a token are stored, the signal is set to null. That drops the
        // RSSI from the status line, and afterwards the toggle is enabled. DISCONNECTED disables
        // it again, and authentication alone changes the mode line.
        saveBike();
        BleManager.prefs().edit().putString("authToken_" + MAC, "t").apply();
        m.signalStrength.i(null);
        assertEquals("Trạng thái: CONNECTED", text(R.id.tvStatus));
        assertTrue(auth.isEnabled());

        m.connectionState.i(ConnectionState.DISCONNECTED);
        assertFalse(auth.isEnabled());
        m.authenticated.i(true);
        assertEquals("Chế độ: Đã xác thực, điều khiển được", text(R.id.tvMode));
    }

    @Test
    public void scanToggleListsBikesAndStopsOnASecondTapOrAfter15Seconds() throws Exception {
        bike.advertise(-58);
        BleManager m = open();
        ListView list = activity.findViewById(R.id.listDevices);
        click(R.id.btnScanToggle);
        assertEquals("Đang quét...", text(R.id.tvScanLabel));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stand-in bike\n" + MAC + "   -58 dBm",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // A second tap stops the scan and leaves the manager DISCONNECTED.
        click(R.id.btnScanToggle);
        assertEquals("Quét xe", text(R.id.tvScanLabel));
        assertEquals(ConnectionState.DISCONNECTED, m.connectionState.getValue());

        // The click is made without idling, so the emptied list is seen straight from the click.
        // After 15000 ms the scan stops on its own and the label returns.
        activity.findViewById(R.id.btnScanToggle).performClick();
        assertEquals(0, list.getAdapter().getCount());
        idleFor(15000);
        assertEquals("Quét xe", text(R.id.tvScanLabel));
    }

    @Test
    public void showAllTurnsTheBikeFilterOffAndOnAndKeepsTheChoice() {
        open();
        SharedPreferences freq = app.getSharedPreferences("BikeFreqPrefs", 0);
        click(R.id.cbShowAll);
        assertFalse(FeatureFlags.bikeFilterEnabled);
        assertFalse(freq.getBoolean("isOnlyShowDatBike", true));
        click(R.id.cbShowAll);
        assertTrue(FeatureFlags.bikeFilterEnabled);
        assertTrue(freq.getBoolean("isOnlyShowDatBike", false));
    }

    @Test
    public void tappingABikeStopsTheScanSavesItConnectsAndShowsForget() throws Exception {
        bike.advertise(-58);
        open();
        View forget = activity.findViewById(R.id.btnForgetBike);
        // The forget button is hidden first, so VISIBLE afterwards proves that tapping a row shows
        // it.
        forget.setVisibility(View.GONE);
        ListView list = activity.findViewById(R.id.listDevices);
        click(R.id.btnScanToggle);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Tapping row 0 stops the scan, saves the address in BikeAppPrefs, starts the service and
        // connects until pairing is required.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Quét xe", text(R.id.tvScanLabel));
        assertEquals(MAC, appPrefs().getString("saved_mac_address", null));
        assertServiceStarted(null);
        assertEquals(View.VISIBLE, forget.getVisibility());
        waitFor(() -> activity.connectionState == ConnectionState.PAIRING_REQUIRED);
    }

    @Test
    public void pairingDialogStartsTheCardPairingAndItsResultComesBackAsAToast() throws Exception {
        BleManager m = open();
        // Setting PAIRING_REQUIRED by hand shows the pairing dialog. With no real link behind it,
        // the positive button ends in the failure toast.
        m.connectionState.i(ConnectionState.PAIRING_REQUIRED);
        press(BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Ghép thẻ thất bại, hãy quẹt thẻ và thử lại."));

        m.connectionState.i(ConnectionState.DISCONNECTED);
        saveBike();
        m.connect(MAC);
        waitFor(() -> activity.connectionState == ConnectionState.PAIRING_REQUIRED);
        assertEquals("Ghép thẻ mới", shadowOf(dialog()).getTitle().toString());
        press(BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast("Ghép thẻ thành công!"));
        assertEquals(bike.token(), BleManager.prefs().getString("authToken_" + MAC, null));
        assertTrue(activity.findViewById(R.id.btnAuthToggle).isEnabled());
    }

    @Test
    public void authToggleSaysWhatIsMissingElseForcesAuthAndAuthFailureOffersTheLogs() throws Exception {
        // The toggle first reports the missing link, then the missing token. With both present it
        // starts the service with FORCE_AUTH.
        BleManager m = open();
        click(R.id.btnAuthToggle);
        assertTrue(ShadowToast.showedToast("Chưa kết nối tới xe!"));
        saveBike();
        m.connectionState.i(ConnectionState.CONNECTED);
        click(R.id.btnAuthToggle);
        assertTrue(ShadowToast.showedToast("Chưa có token. Hãy ghép nối thẻ trước!"));
        BleManager.prefs().edit().putString("authToken_" + MAC, "t").apply();
        click(R.id.btnAuthToggle);
        // peekNextStartedService does not remove the intent, so assertServiceStarted can still
        // read it after the wait.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertServiceStarted("FORCE_AUTH");

        // The error is logged before the AUTH_FAILED broadcast, so the chooser opened by the
        // dialog's positive button must carry that log line in its inner intent's text. The dialog
        // shows the broadcast's error extra as its message.
        m.log(BLELogEntry.LogLevel.ERROR, "token bị từ chối");
        app.sendBroadcast(new Intent("com.du.dtc.helobike.AUTH_FAILED").putExtra("error", "Sai token"));
        idle();
        assertEquals("Sai token", shadowOf(dialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT).contains("token bị từ chối"));
    }

    @Test
    public void controlsAreRefusedWhileNotAuthenticatedOrUnknown() {
        BleManager m = open();
        int[] buttons = {R.id.btnLock, R.id.btnUnlock, R.id.btnTurnOn, R.id.btnTurnOff};
        // The first button is tried with authenticated unknown (null) and the rest with false.
        // Each click must add exactly one toast, so the count after button i is i + 1, and every
        // toast is the refusal text.
        for (int i = 0; i < buttons.length; i++) {
            m.authenticated.i(i == 0 ? null : Boolean.FALSE);
            click(buttons[i]);
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Chưa xác thực, không thể điều khiển!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void commandsReachTheBikeOnceAuthenticatedAndAnErrorComesBackAsAToast() throws Exception {
        BleManager m = open();
        // The bike and BleManager's prefs share the token and lastDeviceAddress, so connect
        // authenticates without pairing.
        bike.setToken("tok12345");
        BleManager.prefs().edit().putString("lastDeviceAddress", MAC).putString("authToken_" + MAC, "tok12345").apply();
        m.connect(MAC);
        waitFor(() -> Boolean.TRUE.equals(m.authenticated.getValue()));

        click(R.id.btnUnlock);
        assertTrue(ShadowToast.showedToast("Đang mở khóa..."));
        waitFor(() -> m.lockStatus.getValue() == LockStatus.Unlocked.INSTANCE);
        click(R.id.btnLock);
        waitFor(() -> m.lockStatus.getValue() == LockStatus.Locked.INSTANCE);
        // Unlock writes BIKE_ENABLE_VALUE and lock writes BIKE_DISABLE_VALUE to the unlock
        // characteristic, in that order. The lock status reported back confirms each step.
        List<byte[]> commands = bike.writes(BikeUuids.CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED);
        assertArrayEquals(BikeUuids.BIKE_ENABLE_VALUE, commands.get(0));
        assertArrayEquals(BikeUuids.BIKE_DISABLE_VALUE, commands.get(1));

        click(R.id.btnTurnOn);
        waitFor(() -> bike.writes(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED).size() == 1);
        click(R.id.btnTurnOff);
        waitFor(() -> bike.writes(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED).size() == 2);
        assertArrayEquals(BikeUuids.BIKE_DISABLE_VALUE, bike.writes(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED).get(1));

        // Without the cached characteristic, turning on fails, and the error comes back as a toast
        // naming the missing UUID.
        m.characteristicCache.remove(BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED);
        click(R.id.btnTurnOn);
        waitFor(() -> ShadowToast.showedToast("Lỗi: Không tìm thấy characteristic "
                + BikeUuids.CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED));
    }

    @Test
    public void connectToggleDisconnectsALinkElseReconnectsTheSavedBikeOrSaysNoneIsSaved() throws Exception {
        BleManager m = open();
        click(R.id.btnConnectToggle);
        assertTrue(ShadowToast.showedToast("Chưa có xe nào được lưu, vui lòng Quét xe trước!"));
        saveBike();
        click(R.id.btnConnectToggle);
        assertServiceStarted(null);
        waitFor(() -> activity.connectionState == ConnectionState.PAIRING_REQUIRED);

        click(R.id.btnConnectToggle);
        assertEquals(BikeBackgroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(m.gatt);
        assertEquals("Trạng thái: DISCONNECTED", text(R.id.tvStatus));
    }

    @Test
    public void forgetBikeClearsBothStoresAndTellsTheService() {
        saveBike();
        // saved_mac_address is written to both stores, along with token, PIN, mode and proximity
        // keys. Forget must leave both stores completely empty, start the service with
        // ACTION_FORGET_BIKE and hide the button.
        BleManager.prefs().edit().putString("saved_mac_address", MAC).putString("lastDeviceAddress", MAC)
                .putString("authToken_" + MAC, "t").putString("authPIN_" + MAC, "1").putString("mode_" + MAC, "CONTROL")
                .putString("proximityToken", "p").putString("authPIN_v2", "2").apply();
        open();
        click(R.id.btnForgetBike);
        assertTrue(appPrefs().getAll().isEmpty());
        assertTrue(BleManager.prefs().getAll().isEmpty());
        assertServiceStarted("ACTION_FORGET_BIKE");
        assertEquals(View.GONE, activity.findViewById(R.id.btnForgetBike).getVisibility());
    }

    @Test
    public void logPanelCopiesSendsAndClearsOnlyAfterAsking() {
        // A log entry is shown as "[LEVEL] message" plus a line break. Copy puts exactly that text
        // on the clipboard, and send opens a chooser.
        BleManager m = open();
        m.log(BLELogEntry.LogLevel.WARNING, "xin chào");
        idle();
        String shown = "[WARNING] xin chào\n";
        assertEquals(shown, text(R.id.tvLogs));
        click(R.id.btnCopy);
        assertEquals(shown, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.btnSendLog);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Clear asks first: the negative button keeps the logs, while the positive one empties
        // both the view and logEntries. Sending after that gives the "no logs" toast instead of a
        // chooser.
        click(R.id.btnClear);
        assertEquals("Xác nhận xóa", shadowOf(dialog()).getTitle().toString());
        press(BUTTON_NEGATIVE);
        assertEquals(shown, text(R.id.tvLogs));
        click(R.id.btnClear);
        press(BUTTON_POSITIVE);
        assertEquals("", text(R.id.tvLogs));
        assertTrue(m.logEntries.getValue().isEmpty());
        click(R.id.btnSendLog);
        assertTrue(ShadowToast.showedToast("Không có log để gửi"));
    }
}
