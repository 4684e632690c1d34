/*
 * Robolectric tests that start BikeBackgroundService against a StandInBike and check how it
 * follows the shared BleManager singleton. They cover the foreground notification with id 888, the
 * one-minute reconnect, keep-alive echoes and their signal guard, forced authentication,
 * forgetting the bike, the restart alarm on task removal, and the mute action. Each test gets a
 * fresh manager from setUp. `start` seeds or skips a saved bike before the service is created.
 * BleManager work finishes on its executor thread, so tests wait with `waitUntil` while pumping
 * the main looper. `holdExecutor` lets a test stop queued connects from running until it releases
 * the latch.
 */
package com.du.dtc.helobike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.ui.BikeUuids;
import app.ui.BleManager;

import com.du.dtc.helobike.model.ConnectionState;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StandInBike;

@RunWith(RobolectricTestRunner.class)
public class BikeBackgroundServiceTest {
    /**
     * Notification text that the service shows while a reconnect is queued or running.
     */
    private static final String RECONNECTING = "Đang kết nối lại với xe...";
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;
    private BleManager ble;
    private StandInBike bike;

    @Before
    public void setUp() {
        // Clearing the static singleton before getInstance builds a new BleManager. Without it,
        // connection state, log entries and executor work from an earlier test would carry into
        // this one.
        BleManager.instance = null;
        ble = BleManager.getInstance();
        bike = new StandInBike();
        nm = app.getSystemService(NotificationManager.class);
    }

    private ServiceController<BikeBackgroundService> start(boolean savedBike) {
        if (savedBike) {
            app.getSharedPreferences("BikeAppPrefs", 0).edit().putString("saved_mac_address", StandInBike.ADDRESS).commit();
        }
        return Robolectric.buildService(BikeBackgroundService.class, new Intent(app, BikeBackgroundService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Reads EXTRA_TEXT of notification 888 as posted to the shadow NotificationManager. It gives
     * null when nothing is posted or after a cancel, which lets tests tell whether a fresh post
     * happened.
     */
    private String text() {
        Notification n = shadowOf(nm).getNotification(888);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 seconds, pumping the main looper on each
     * pass so results delivered from the executor reach observers. The final assert makes a
     * timeout fail the test. The last idle flushes callbacks posted by the change that ended the
     * wait.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds BleManager's executor, so queued connects wait. */
    private CountDownLatch holdExecutor() {
        CountDownLatch latch = new CountDownLatch(1);
        // The Callable form of submit is used because latch.await throws InterruptedException,
        // which a Runnable lambda could not let through.
        ble.executor.submit(() -> { latch.await(); return null; });
        return latch;
    }

    private void linkWithKnownToken() {
        BleManager.prefs().edit().putString("lastDeviceAddress", StandInBike.ADDRESS)
                .putString("authToken_" + StandInBike.ADDRESS, "tk").commit();
        bike.setToken("tk");
    }

    @Test
    public void goesForegroundAndQueuesOneReconnectToTheSavedBike() throws Exception {
        CountDownLatch hold = holdExecutor();
        BikeBackgroundService service = start(true).get();
        assertNotNull(nm.getNotificationChannel("BikeBackgroundChannel"));
        assertEquals(888, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Hello Bike: Đang khởi động...", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RECONNECTING, text()); // create ran the queued reconnect
        hold.countDown();
        waitUntil(() -> ble.connectionState.getValue() == ConnectionState.PAIRING_REQUIRED);
        assertEquals(1, ble.logEntries.getValue().stream()
                .filter(e -> e.getMessage().startsWith("Đang kết nối tới")).count());
    }

    @Test
    public void notificationFollowsTheLinkAndReconnectsEveryMinute() throws Exception {
        start(true);
        waitUntil(() -> "Hello Bike: PAIRING_REQUIRED".equals(text()));
        CountDownLatch hold = holdExecutor();
        bike.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RECONNECTING, text());
        // Cancelling makes text() null, so any later value can only come from a new post by the
        // reconnect task. Nothing appears at 59 seconds, and a post appears at 60.
        nm.cancel(888);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(text());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RECONNECTING, text());
        hold.countDown();
    }

    @Test
    public void keepAliveEchoesEveryIntervalOnceAuthenticatedUntilTheLinkDrops() throws Exception {
        app.getSharedPreferences("BikeFreqPrefs", 0).edit().putInt("keepAliveInterval", 1000).commit();
        BikeBackgroundService service = start(false).get();
        linkWithKnownToken();
        ble.connect(StandInBike.ADDRESS);
        waitUntil(() -> bike.writes(BikeUuids.CHARACTERISTIC_ON_SMARTKEY_ECHO).size() == 1);
        assertArrayEquals(BikeUuids.BIKE_ACK_VALUE, bike.writes(BikeUuids.CHARACTERISTIC_ON_SMARTKEY_ECHO).get(0));
        // Advancing the main looper by the 1000 ms interval makes the second echo due. dropLink
        // must then both clear keepAliveRunning and remove the pending task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil(() -> bike.writes(BikeUuids.CHARACTERISTIC_ON_SMARTKEY_ECHO).size() == 2);
        bike.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.keepAliveRunning);
        assertFalse(service.keepAliveHandler.hasCallbacks(service.keepAliveTask));
    }

    @Test
    public void forcedAuthReportsFailureThenAuthenticatesAndHoldsKeepAliveOnWeakSignal() throws Exception {
        BikeBackgroundService service = start(false).get();
        service.onStartCommand(new Intent("FORCE_AUTH"), 0, 2);
        waitUntil(() -> "Xác thực thất bại: Chưa kết nối GATT".equals(text()) && !service.forceAuth);

        ble.connect(StandInBike.ADDRESS);
        waitUntil(() -> ble.connectionState.getValue() == ConnectionState.PAIRING_REQUIRED);
        linkWithKnownToken();
        // The bike will report -70, and the manager already holds a weak -75 when FORCE_AUTH
        // arrives. The service marks keep-alive as forced on a weak signal, so the -70 reading
        // after authentication does not stop it. Without that flag, anything below -65 stops
        // keep-alive, as keepAliveGuardsAndSignalThreshold shows.
        bike.setRssi(-70);
        ble.signalStrength.i(-75);
        service.onStartCommand(new Intent("FORCE_AUTH"), 0, 3);
        assertTrue(service.keepAliveWeakSignal);
        // authenticated, then the bike's first RSSI reading (weak) arrives
        waitUntil(() -> ble.signalStrength.getValue() == -70 && !service.forceAuth);
        assertEquals(ConnectionState.READY, ble.connectionState.getValue());
        assertTrue(service.keepAliveRunning);
    }

    @Test
    public void forgetDisconnectsAndStopsEveryTask() throws Exception {
        BikeBackgroundService service = start(true).get();
        waitUntil(() -> ble.connectionState.getValue() == ConnectionState.PAIRING_REQUIRED);
        service.startKeepAlive();
        service.onStartCommand(new Intent("ACTION_FORGET_BIKE"), 0, 2);
        assertEquals("Đã ngắt kết nối", text());
        assertNull(ble.gatt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(ConnectionState.DISCONNECTED, ble.connectionState.getValue());
        assertFalse(service.keepAliveRunning);
        assertFalse(service.scanHandler.hasCallbacks(service.scanTask));
        assertFalse(service.reconnectHandler.hasCallbacks(service.reconnectTask));
    }

    @Test
    public void taskRemovalSetsARestartAlarmAndDestroyLetsGoOfTheManager() {
        ServiceController<BikeBackgroundService> controller = start(false);
        controller.get().onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        PendingIntent pi = alarm.operation;
        assertTrue(shadowOf(pi).isServiceIntent());
        assertNotEquals(0, shadowOf(pi).getFlags() & PendingIntent.FLAG_ONE_SHOT);
        assertEquals(BikeBackgroundService.class.getName(), shadowOf(pi).getSavedIntent().getComponent().getClassName());

        // The state is set to CONNECTED first, so the DISCONNECTED seen after destroy can only
        // come from destroy. The READY and authenticated values pushed afterwards must post
        // nothing.
        ble.connectionState.i(ConnectionState.CONNECTED);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.DISCONNECTED, ble.connectionState.getValue());
        ble.connectionState.i(ConnectionState.READY);
        ble.authenticated.i(true);
        assertNull(text()); // no observer left to post it
    }

    @Test
    public void muteActionShowsWhileTheAlarmSoundsAndMutesIt() {
        BikeBackgroundService service = start(false).get();
        service.bikeData.isAlarmSounding = true;
        service.updateNotification("x");
        Notification.Action[] actions = shadowOf(nm).getNotification(888).actions;
        assertEquals(1, actions.length);
        assertEquals("Tắt còi", actions[0].title);
        assertEquals("com.du.dtc.helobike.ACTION_MUTE_ALARM", shadowOf(actions[0].actionIntent).getSavedIntent().getAction());
        service.onStartCommand(shadowOf(actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertFalse(service.bikeData.isAlarmSounding);
        assertNull(shadowOf(nm).getNotification(888).actions);
    }

    @Test
    public void keepAliveGuardsAndSignalThreshold() {
        BikeBackgroundService service = start(false).get();
        ble.authenticated.i(true);
        assertEquals("Đã mở khóa & Sẵn sàng chạy", text());
        nm.cancel(888);
        ble.authenticated.i(true); // already running: not started again
        assertNull(text());
        ble.signalStrength.i(-65);
        assertTrue(service.keepAliveRunning);
        ble.signalStrength.i(-66);
        assertFalse(service.keepAliveRunning);
        ble.signalStrength.i(-60); // back in range while authenticated
        assertTrue(service.keepAliveRunning);
        ble.authenticated.i(false);
        assertFalse(service.keepAliveRunning);

        ble.authenticated.i(true);
        service.keepAliveWeakSignal = true; // forced with a weak signal
        ble.signalStrength.i(-80);
        ble.authenticated.i(false);
        assertTrue(service.keepAliveRunning);
        ble.connectionState.i(ConnectionState.DISCONNECTED);
        assertFalse(service.keepAliveRunning);
        assertFalse(service.keepAliveWeakSignal);
    }
}
