/*
 * Runs a foreground service that holds a Bluetooth link to a saved bike while the app is in the
 * background. onCreate shows the ongoing notification, subscribes three observers to the
 * BleManager singleton's connection, authentication and signal values, and queues a reconnect if a
 * MAC address was saved earlier. onStartCommand handles three intent actions sent by the UI and
 * the notification. Keep-alive is switched on and off through a flag and a main-thread Handler,
 * and each status change rebuilds the one notification, id 888. onDestroy undoes the subscriptions
 * and stops both executors, and onTaskRemoved schedules a restart one second after the task is
 * swiped away.
 */
package com.du.dtc.helobike;

import app.ui.ActionApi28;
import app.ui.ActionApi31;
import app.ui.BikeBinder;
import app.ui.BleManager;
import app.ui.CompactArraySet;
import app.ui.DispatchRunnable;
import app.ui.IconConverter;
import app.ui.NotificationAction;
import app.ui.NotificationApi29;
import app.ui.ReceiverCompat;
import app.ui.ServiceObserver;
import app.ui.ServiceRunnable;
import app.ui.TypeGuard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.du.dtc.helobike.ble.BikeData;
import com.du.dtc.helobike.log.BleDebugLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BikeBackgroundService extends Service {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Handed to every client in onBind, so all bound callers share this one instance.
     */
    public final BikeBinder binder = new BikeBinder();
    /**
     * Null until onCreate reaches getInstance, and it stays null when startForeground fails;
     * onStartCommand and onDestroy check for that case.
     */
    public BleManager bikeManager;
    public final BikeData bikeData = new BikeData(); // Khởi tạo instance dữ liệu xe

    /**
     * Loaded from the "BikeAppPrefs" file in onCreate; a non-null value is what triggers the
     * startup reconnect.
     */
    public String savedMacAddress;
    /**
     * Each executor has a single thread, so the tasks given to one run one at a time in the order
     * they were submitted.
     */
    public final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService authExecutor = Executors.newSingleThreadExecutor();

    // Các Handler quản lý luồng thời gian
    public final Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * All three handlers post to the main looper, so the scan, keep-alive and reconnect runnables
     * run on the main thread.
     */
    public final Handler keepAliveHandler = new Handler(Looper.getMainLooper());
    public final Handler reconnectHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards startKeepAlive and stopKeepAlive, so repeated calls neither queue keepAliveTask twice
     * nor log a second stop.
     */
    public boolean keepAliveRunning = false;
    public boolean forceAuth = false;
    /**
     * Set only by a FORCE_AUTH request made while the current signal reading is below
     * ServiceObserver.WEAK_SIGNAL_DBM.
     */
    public boolean keepAliveWeakSignal = false;

    // =================================================================
    // KHỞI TẠO CÁC OBSERVER CA TRỰC (Data Hub)
    // =================================================================
    public final ServiceObserver connectionObserver = new ServiceObserver(this, 0);
    public final ServiceObserver deviceObserver = new ServiceObserver(this, 1);
    public final ServiceObserver signalObserver = new ServiceObserver(this, 2);

    /**
     * The scan task is only cancelled in this class, the keep-alive task is posted by
     * startKeepAlive, and the reconnect task is posted by onCreate.
     */
    public final ServiceRunnable scanTask = new ServiceRunnable(this, 0);
    public final ServiceRunnable keepAliveTask = new ServiceRunnable(this, 1);
    public final ServiceRunnable reconnectTask = new ServiceRunnable(this, 2);

    @Override
    public final IBinder onBind(Intent intent) { return binder; }

    @Override
    public final void onCreate() {
        super.onCreate();

        // From Android O, the channel must exist before any notification that uses it can be
        // posted, so it is created before the first notification is built.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = ReceiverCompat.createChannel();
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Notification initialNotification = buildNotification("Hello Bike: Đang khởi động...");
        // If the service cannot go foreground, it stops itself and returns before bikeManager is
        // set and before any observer is attached.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                NotificationApi29.startForegroundCompat(this, initialNotification);
            } else {
                // Uses id 888, the same id as updateNotification, so later updates replace this
                // foreground notification instead of adding a second one.
                startForeground(888, initialNotification);
            }
        } catch (Exception e) {
            BleDebugLogger.error("BikeBackgroundService", "Lỗi startForeground: " + e.getMessage());
            stopSelf();
            return;
        }

        bikeManager = BleManager.getInstance();

        // 1. CẮM ĂNG-TEN VÀO CA TRỰC
        bikeManager.connectionState.observeForever(connectionObserver);
        // observeForever keeps these observers registered regardless of lifecycle, so onDestroy
        // must remove each one.
        bikeManager.authenticated.observeForever(deviceObserver);
        bikeManager.signalStrength.observeForever(signalObserver);

        SharedPreferences prefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
        savedMacAddress = prefs.getString("saved_mac_address", null);

        // Pending keep-alive, scan and reconnect work is cleared before the reconnect is posted,
        // so only one reconnect runnable sits in the queue.
        if (savedMacAddress != null) {
            stopKeepAlive();
            scanHandler.removeCallbacks(scanTask);
            reconnectHandler.removeCallbacks(reconnectTask);
            reconnectHandler.post(reconnectTask);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent, so the action
        // is read only when an intent exists, and only once onCreate went foreground.
        if (intent != null && bikeManager != null) {
            String action = intent.getAction();

            if ("FORCE_AUTH".equals(action)) {
                BleDebugLogger.debug("BikeBackgroundService", "Nhận lệnh ép Xác thực từ giao diện!");
                forceAuth = true;
                // Signal values are in dBm and are usually negative, so a reading below the
                // threshold means a weaker signal; a null value means no reading yet and is
                // skipped.
                Integer currentSignal = bikeManager.signalStrength.getValue();
                if (currentSignal != null && currentSignal < ServiceObserver.WEAK_SIGNAL_DBM) {
                    keepAliveWeakSignal = true;
                    BleDebugLogger.warn("BikeBackgroundService", "Force Auth khi sóng yếu. Sẽ giữ Keep-Alive đến khi ngắt kết nối.");
                }
                // Runs on the auth executor, so a second FORCE_AUTH waits for the first task to
                // finish instead of running alongside it.
                authExecutor.execute(new DispatchRunnable(7, this));
            }
            else if ("ACTION_FORGET_BIKE".equals(action)) {
                BleDebugLogger.debug("BikeBackgroundService", "Nhận lệnh QUÊN XE. Đang xóa dữ liệu RAM...");
                // Only the in-memory address is cleared here; the value stored in "BikeAppPrefs"
                // is not touched by this method.
                savedMacAddress = null;
                stopKeepAlive();
                scanHandler.removeCallbacks(scanTask);
                reconnectHandler.removeCallbacks(reconnectTask);
                bikeManager.disconnect();
                updateNotification("Đã ngắt kết nối");
            }
            else if ("com.du.dtc.helobike.ACTION_MUTE_ALARM".equals(action)) {
                // Clearing the flag before the rebuild leaves out the mute button, because
                // buildNotification adds that button only while isAlarmSounding is true.
                bikeData.isAlarmSounding = false;
                updateNotification("Đã tắt còi");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then runs its saved-address reconnect again.
        return START_STICKY;
    }

    // =================================================================
    // CHI TIẾT NHỮNG HÀM KEEP-ALIVE (Dùng chung)
    // =================================================================

    /**
     * Hàm kích hoạt luồng Keep-Alive.
     */
    public final void startKeepAlive() {
        if (keepAliveRunning) return;
        BleDebugLogger.debug("BikeBackgroundService", "Khởi động Keep-Alive. Xe sẵn sàng chạy!");
        keepAliveRunning = true;

        // Removing the task first means a leftover queued run cannot run alongside the fresh post.
        keepAliveHandler.removeCallbacks(keepAliveTask);
        keepAliveHandler.post(keepAliveTask);

        updateNotification("Đã mở khóa & Sẵn sàng chạy");
    }

    /**
     * Hàm dừng luồng Keep-Alive.
     */
    public final void stopKeepAlive() {
        if (!keepAliveRunning) return;
        BleDebugLogger.warn("BikeBackgroundService", "Đã ngắt Keep-Alive.");
        keepAliveRunning = false;
        // Only the queued run is removed; a run that is already executing on the main thread is
        // not interrupted.
        keepAliveHandler.removeCallbacks(keepAliveTask);
    }

    // =================================================================
    // HÀM CẬP NHẬT THANH TRẠNG THÁI (Foreground Notification)
    // =================================================================
    public final void updateNotification(String title) {
        // Every status text is also written to the debug log before the notification is reposted.
        BleDebugLogger.error("BikeBackgroundService", title);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(888, buildNotification(title));
        }
    }

    public final Notification buildNotification(String subtitle) {
        ArrayList<NotificationAction> actions = new ArrayList<>();
        ArrayList people = new ArrayList<>();
        ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList personUris = new ArrayList<>();
        CharSequence title = "Hello Bike";
        if ("Hello Bike".length() > 5120) {
            title = "Hello Bike".subSequence(0, 5120);
        }
        // Caps the body at 5120 characters; for example, a 6000-character subtitle is cut to its
        // first 5120 characters.
        CharSequence text = subtitle.length() > 5120 ? subtitle.subSequence(0, 5120) : subtitle;
        notification.icon = R.mipmap.ic_launcher;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if (bikeData.isAlarmSounding) {
            // Nút tắt còi khi xe đang hú còi
            Intent muteIntent = new Intent(this, BikeBackgroundService.class);
            muteIntent.setAction("com.du.dtc.helobike.ACTION_MUTE_ALARM");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for each rebuild,
            // and FLAG_IMMUTABLE keeps receivers from changing the intent.
            PendingIntent mutePendingIntent = PendingIntent.getService(this, 0, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(new NotificationAction(mutePendingIntent));
            // The high-priority flag is read again below and passed to setFullScreenIntent, so the
            // notification is marked high priority only while the alarm sounds.
            notification.flags |= Notification.FLAG_HIGH_PRIORITY;
        }
        Bundle extras = new Bundle();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = ReceiverCompat.createBuilder(this, "BikeBackgroundChannel");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(null)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null).setNumber(0).setProgress(0, 0, false);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_MAX);

        // Turns each NotificationAction into a platform action and adds the support-library extras
        // keys; the features limited to newer API levels are set only on matching devices.
        for (NotificationAction action : actions) {
            // When only a resource id is set, the icon is created lazily and stored back on the
            // action, so a later pass reuses it.
            if (action.icon == null) {
                int iconRes = action.iconRes;
                if (iconRes != 0) {
                    action.icon = IconCompat.createWithResource(null, "", iconRes);
                }
            }
            IconCompat iconCompat = action.icon;
            Icon icon = iconCompat != null ? IconConverter.toIcon(iconCompat, null) : null;
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, action.title, action.actionIntent);
            Bundle actionExtras;
            if (action.extras != null) {
                // The action's extras are copied into a new Bundle, so the keys added below do not
                // end up in the action's own bundle.
                actionExtras = new Bundle(action.extras);
            } else {
                actionExtras = new Bundle();
            }
            boolean allowGeneratedReplies = action.allowGeneratedReplies;
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            actionExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActionApi28.setSemanticAction(actionBuilder, Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationApi29.setContextual(actionBuilder, false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActionApi31.setAuthenticationRequired(actionBuilder, false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }

        builder.setShowWhen(true);
        builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        builder.setCategory(null).setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(null)
                .setSound(notification.sound, notification.audioAttributes);
        // Before Android P, person URIs from both lists go through a CompactArraySet so duplicates
        // are dropped before addPerson is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            int peopleCount = people.size();
            ArrayList peopleUris = new ArrayList<>(peopleCount);
            Iterator iterator = people.iterator();
            if (iterator.hasNext()) {
                TypeGuard.check(iterator.next());
                throw null;
            }
            int capacity = personUris.size() + peopleUris.size();
            CompactArraySet mergedUris = new CompactArraySet(capacity);
            mergedUris.addAll(peopleUris);
            mergedUris.addAll(personUris);
            personUris = new ArrayList<>(mergedUris);
        }
        if (!personUris.isEmpty()) {
            Iterator iterator = personUris.iterator();
            while (iterator.hasNext()) {
                builder.addPerson((String) iterator.next());
            }
        }

        // Gói các action ẩn vào phần mở rộng cho Android Auto
        Bundle builderExtras;
        // Invisible actions are stored in the "android.car.EXTENSIONS" bundle under
        // "invisible_actions", one entry per action keyed by its index as a string, such as "0"
        // and "1".
        if (invisibleActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle actionBundles = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                String key = Integer.toString(index);
                NotificationAction action = invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                if (action.icon == null) {
                    int iconRes = action.iconRes;
                    if (iconRes != 0) {
                        action.icon = IconCompat.createWithResource(null, "", iconRes);
                    }
                }
                IconCompat iconCompat = action.icon;
                int iconResId;
                if (iconCompat != null) {
                    iconResId = iconCompat.getResId();
                } else {
                    iconResId = 0;
                }
                actionBundle.putInt("icon", iconResId);
                actionBundle.putCharSequence("title", action.title);
                actionBundle.putParcelable("actionIntent", action.actionIntent);
                Bundle actionExtras;
                if (action.extras != null) {
                    actionExtras = new Bundle(action.extras);
                } else {
                    actionExtras = new Bundle();
                }
                actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionExtras);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                actionBundles.putBundle(key, actionBundle);
            }
            // The same action bundle is added to the builder's extras and to the local extras
            // copy.
            carExtensions.putBundle("invisible_actions", actionBundles);
            carExtensionsCopy.putBundle("invisible_actions", actionBundles);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }

        builder.setExtras(builderExtras).setRemoteInputHistory((CharSequence[]) null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReceiverCompat.setGroupAlertBehavior(ReceiverCompat.setTimeoutAfter(ReceiverCompat.setShortcutId(
                    ReceiverCompat.setSettingsText(ReceiverCompat.setBadgeIconType(builder)))));
            // On Android O and later, sound, defaults, lights and vibration are cleared on the
            // builder, which leaves alerting to the channel's settings.
            if (!TextUtils.isEmpty("BikeBackgroundChannel")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator iterator = people.iterator();
            if (iterator.hasNext()) {
                TypeGuard.check(iterator.next());
                throw null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Lets the system suggest contextual actions and clears any bubble metadata on Android
            // Q and later.
            NotificationApi29.setAllowSystemGeneratedContextualActions(builder, true);
            NotificationApi29.clearBubbleMetadata(builder);
        }
        return builder.build();
    }

    // =================================================================
    // VÒNG ĐỜI DỊCH VỤ
    // =================================================================
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops keep-alive and drops every queued runnable first, so no posted task runs after the
        // observers are removed and the link is dropped.
        stopKeepAlive();
        scanHandler.removeCallbacks(scanTask);
        reconnectHandler.removeCallbacks(reconnectTask);

        if (bikeManager != null) {
            bikeManager.connectionState.removeObserver(connectionObserver);
            bikeManager.authenticated.removeObserver(deviceObserver);
            bikeManager.signalStrength.removeObserver(signalObserver);
            bikeManager.disconnect();
        }
        // shutdown refuses new tasks but lets tasks already submitted finish.
        workerExecutor.shutdown();
        authExecutor.shutdown();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Hẹn khởi động lại dịch vụ sau 1 giây khi app bị vuốt tắt
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        // Restricting the intent to this package means the alarm can only restart this app's
        // service.
        restartService.setPackage(getPackageName());
        // Request code 1 keeps this PendingIntent apart from the mute intent, which uses 0, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        if (alarmService != null) {
            // ELAPSED_REALTIME does not wake the device, and from API 19 set() may deliver later
            // than the one-second target.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        }
    }

}
