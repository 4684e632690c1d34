/*
 * Runs the main screen for connecting to a Bluetooth bike. onCreate binds the views, gives each
 * button its own listener, and subscribes to the shared BleManager's streams. It then checks
 * runtime permissions. If any are missing it requests them, and the result handler continues after
 * a delay. If none are missing it goes straight to checkLocationEnabled, which either shows a
 * dialog or starts the background service and reconnects to the MAC address saved in preferences.
 * The status line and the auth toggle are redrawn from connectionState, rssi and the saved card
 * token. An auth-failure broadcast receiver is live only between onResume and onPause.
 */
package com.du.dtc.helobike.activity;

import app.ui.ActionRunnable;
import app.ui.ActivityCallback;
import app.ui.AlertDialogParams;
import app.ui.AuthFailureReceiver;
import app.ui.BaseActivity;
import app.ui.BikeActionListener;
import app.ui.BleManager;
import app.ui.CommandRunnable;
import app.ui.ConfirmDialogBuilder;
import app.ui.DeviceItemClickListener;
import app.ui.DeviceListAdapter;
import app.ui.DialogClickListener;
import app.ui.NotificationChecker;
import app.ui.PermissionRequester;
import app.ui.ReceiverCompat;
import app.ui.SdkVersions;
import app.ui.ServiceStarter;
import app.ui.ShowAllCheckListener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.du.dtc.helobike.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class StartActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public TextView statusText, modeText;
    public LinearLayout scanToggle;
    public android.widget.ImageView scanIcon;
    public TextView scanLabel;
    public LinearLayout authToggle;
    public android.widget.ImageView authIcon;
    public TextView authLabel;
    public LinearLayout forgetBikeButton;
    public ListView deviceList;
    /**
     * The list view's adapter is built over deviceItems, so the adapter sees whatever this list
     * instance holds.
     */
    public final ArrayList listItems = new ArrayList<>();
    public final ArrayList deviceItems = new ArrayList<>();
    public DeviceListAdapter deviceAdapter;
    public TextView logsText, copyButton, clearButton, sendLogButton;
    public LinearLayout lockButton, unlockButton, turnOnButton, turnOffButton;
    public CheckBox showAllCheckBox;
    public LinearLayout connectToggle;
    public android.widget.ImageView connectIcon;
    public TextView connectLabel;
    /**
     * Assigned from the singleton in onCreate and null before that, which is why updateAuthButton
     * checks for null.
     */
    public BleManager bleManager;

    public boolean autoConnectDone = false;
    /** True while a scan started from the scan toggle runs. */
    public boolean scanning = false;
    public boolean deviceReadySent = false;

    public com.du.dtc.helobike.model.ConnectionState connectionState = com.du.dtc.helobike.model.ConnectionState.DISCONNECTED;
    /**
     * Null means no signal reading yet. updateStatusText then appends nothing after the state
     * name.
     */
    public Integer rssi = null;

    /**
     * Shows only the state name while DISCONNECTED or SCANNING. Other states append the signal
     * strength, for example rssi -67 gives the state name followed by " -67dBm".
     */
    public final void updateStatusText() {
        if (connectionState == com.du.dtc.helobike.model.ConnectionState.DISCONNECTED
                || connectionState == com.du.dtc.helobike.model.ConnectionState.SCANNING) {
            statusText.setText("Trạng thái: " + connectionState.name());
        } else {
            String rssiStr = (rssi != null) ? " " + rssi + "dBm" : "";
            statusText.setText("Trạng thái: " + connectionState.name() + rssiStr);
        }
        // The auth toggle depends on the connection, so it is refreshed on every status change.
        updateAuthButton();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // These lookups only work after setContentView has inflated the layout. Any view missing
        // from the layout comes back as null.
        statusText = findViewById(R.id.tvStatus);
        modeText = findViewById(R.id.tvMode);
        scanToggle = findViewById(R.id.btnScanToggle);
        scanIcon = findViewById(R.id.iconScan);
        scanLabel = findViewById(R.id.tvScanLabel);
        authToggle = findViewById(R.id.btnAuthToggle);
        authIcon = findViewById(R.id.iconAuth);
        authLabel = findViewById(R.id.tvAuthLabel);
        forgetBikeButton = findViewById(R.id.btnForgetBike);
        deviceList = findViewById(R.id.listDevices);
        logsText = findViewById(R.id.tvLogs);
        copyButton = findViewById(R.id.btnCopy);
        clearButton = findViewById(R.id.btnClear);
        sendLogButton = findViewById(R.id.btnSendLog);
        lockButton = findViewById(R.id.btnLock);
        unlockButton = findViewById(R.id.btnUnlock);
        turnOnButton = findViewById(R.id.btnTurnOn);
        turnOffButton = findViewById(R.id.btnTurnOff);
        showAllCheckBox = findViewById(R.id.cbShowAll);
        connectToggle = findViewById(R.id.btnConnectToggle);
        connectIcon = findViewById(R.id.iconConnect);
        connectLabel = findViewById(R.id.tvConnectLabel);

        // Each control gets a separate listener instance, told apart by the integer code passed
        // with the activity.
        connectToggle.setOnClickListener(new BikeActionListener(this, 0));

        showAllCheckBox.setOnCheckedChangeListener(new ShowAllCheckListener(this, 0));

        lockButton.setOnClickListener(new BikeActionListener(this, 3));
        unlockButton.setOnClickListener(new BikeActionListener(this, 4));
        turnOnButton.setOnClickListener(new BikeActionListener(this, 5));
        turnOffButton.setOnClickListener(new BikeActionListener(this, 6));

        // Must be set before the adapter, the observers and updateAuthButton use it.
        bleManager = BleManager.getInstance();

        deviceAdapter = new DeviceListAdapter(StartActivity.this, android.R.layout.simple_list_item_1, deviceItems);
        deviceList.setAdapter(deviceAdapter);

        // =============================================
        // NÚT COPY LOG
        // =============================================
        copyButton.setOnClickListener(new BikeActionListener(this, 7));

        // =============================================
        // NÚT CLEAR
        // =============================================
        clearButton.setOnClickListener(new BikeActionListener(this, 8));

        sendLogButton.setOnClickListener(new BikeActionListener(this, 9));

        // =============================================
        // NÚT SCAN / QUÉT
        // =============================================
        scanToggle.setOnClickListener(new BikeActionListener(this, 10));

        authToggle.setOnClickListener(new BikeActionListener(this, 1));

        // The forget button is optional in the layout, so its listener is attached only when the
        // view exists.
        if (forgetBikeButton != null) {
            forgetBikeButton.setOnClickListener(new BikeActionListener(this, 2));
        }

        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));

        // Every observer is registered with this activity as lifecycle owner, and each gets its
        // own callback code.
        bleManager.connectionState.observe(this, new ActivityCallback(this, 4));
        bleManager.signalStrength.observe(this, new ActivityCallback(this, 5));
        bleManager.authenticated.observe(this, new ActivityCallback(this, 6));
        bleManager.discoveredBikes.observe(this, new ActivityCallback(this, 7));
        bleManager.logEntries.observe(this, new ActivityCallback(this, 8));
        bleManager.addCardResult.observe(this, new ActivityCallback(this, 9));

        ArrayList<String> perms = new ArrayList<>();
        // API 31 and up needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older releases need fine
        // location to scan instead. The notification permission is added only on API 33 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(android.Manifest.permission.BLUETOOTH_SCAN);
            perms.add(android.Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            perms.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(android.Manifest.permission.POST_NOTIFICATIONS);
        }

        // Below Android 13 the notification permission is judged by whether notifications are enabled
        ArrayList<String> missing = new ArrayList<>();
        for (String p : perms) {
            // Null entries fail fast rather than being passed to checkPermission.
            if (p == null) {
                throw new NullPointerException("permission must be non-null");
            }
            boolean denied;
            if (!SdkVersions.isAtLeastT()
                    && TextUtils.equals(android.Manifest.permission.POST_NOTIFICATIONS, p)) {
                denied = !new NotificationChecker(this).notificationManager.areNotificationsEnabled();
            } else {
                // Checks the grant for this app's own process and user id.
                denied = checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid())
                        != android.content.pm.PackageManager.PERMISSION_GRANTED;
            }
            if (denied) {
                missing.add(p);
            }
        }

        // The location check and reconnect run directly only when nothing is missing. Otherwise
        // they wait on the permission result path.
        if (!missing.isEmpty()) {
            String[] requested = missing.toArray(new String[0]);
            HashSet<Integer> removed = new HashSet<>();
            // Rejects null or empty names, and records the index of each notification permission
            // found below Android 13.
            for (int index = 0; index < requested.length; index++) {
                if (TextUtils.isEmpty(requested[index])) {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(requested)
                            + " must not contain null or empty values");
                }
                if (!SdkVersions.isAtLeastT()
                        && TextUtils.equals(requested[index], android.Manifest.permission.POST_NOTIFICATIONS)) {
                    removed.add(index);
                }
            }
            int removedCount = removed.size();
            // The array is sized to the surviving entries. For example, with requested = [SCAN,
            // CONNECT, NOTIFICATIONS] and index 2 removed, filtered has length 2 and holds SCAN
            // and CONNECT in their original order.
            String[] filtered = removedCount > 0 ? new String[requested.length - removedCount] : requested;
            if (removedCount > 0) {
                // Nothing left to ask for once the notification permission is dropped
                if (removedCount == requested.length) {
                    return;
                }
                int kept = 0;
                for (int index = 0; index < requested.length; index++) {
                    if (!removed.contains(index)) {
                        filtered[kept] = requested[index];
                        kept++;
                    }
                }
            }
            // Request code 123 is the one onRequestPermissionsResult matches.
            PermissionRequester.requestPermissions(this, requested, 123);
        } else {
            checkLocationEnabled();
        }
    }

    /**
     * Bluetooth scanning proceeds straight to reconnect only if the GPS or the network location
     * provider is on. If both are off, a dialog is shown and reconnecting is left to its button
     * listeners.
     */
    public final void checkLocationEnabled() {
        android.location.LocationManager locationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
            builder.setTitle("Yêu cầu bật Vị trí");
            // The message and the negative button are written straight into the builder's params.
            AlertDialogParams params = builder.params;
            params.message = "Điện thoại Xiaomi/MIUI yêu cầu bật công tắc Vị trí (GPS) trên thanh trạng thái thì mới có thể quét được sóng Bluetooth. Vui lòng bật nó lên!";
            builder.setPositiveButton("Mở Cài đặt", new DialogClickListener(1, this));
            DialogClickListener skipListener = new DialogClickListener(2, this);
            params.negativeButtonText = "Bỏ qua";
            params.negativeButtonListener = skipListener;
            builder.create().show();
        } else {
            reconnectSavedBike();
        }
    }

    /**
     * The command runs only when authenticated holds Boolean.TRUE. Both null and false show the
     * "not authenticated" toast and return.
     */
    public final void runAuthorizedAction(String message, ActivityCallback command) {
        if (!Boolean.TRUE.equals(bleManager.authenticated.getValue())) {
            android.widget.Toast.makeText(this, "Chưa xác thực, không thể điều khiển!", android.widget.Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
        // The command runs on a new background thread, so the UI thread is not blocked while it
        // talks to the bike.
        new Thread(new CommandRunnable(this, 3, command)).start();
    }

    public final void startBikeService() {
        try {
            Intent serviceIntent = new Intent(this,
                    com.du.dtc.helobike.BikeBackgroundService.class);
            // API 26 and up requires starting the service as a foreground service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            // Failures are only printed, so reconnectSavedBike still goes on to connect.
            e.printStackTrace();
        }
    }

    /**
     * Starts the service before connecting. With no saved MAC address it does nothing more and
     * leaves the status text unchanged.
     */
    public final void reconnectSavedBike() {
        // Ensure service is running
        startBikeService();

        String macAddress = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getString("saved_mac_address", null);
        if (macAddress != null) {
            statusText.setText("Trạng thái: Đang kết nối...");
            bleManager.connect(macAddress);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            boolean allGranted = true;
            // Any single denial marks the request as failed. An empty grantResults array leaves
            // allGranted true.
            for (int r : grantResults) {
                if (r != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                    // Posted on the main looper with a 500 ms delay rather than run at once.
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ActionRunnable(this, 0), 500);
            } else {
                android.widget.Toast
                        .makeText(this, "Cần cấp quyền Bluetooth và Thông báo để tự kết nối", android.widget.Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public final void updateAuthButton() {
        // Returns early when the views or the manager are not yet set up, since updateStatusText
        // may call this before onCreate has run.
        if (authToggle == null || bleManager == null)
            return;
        String bikeMac = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getString("saved_mac_address", null);
        // A card counts only if a MAC address is saved and BleManager's prefs hold a non-empty
        // value under "authToken_" plus that address. A saved MAC with an empty token leaves the
        // toggle disabled at alpha 0.4.
        boolean hasCard = bikeMac != null && !BleManager.prefs()
                .getString("authToken_" + bikeMac, "").isEmpty();

        boolean bleConnected = bleManager.isConnectedOrBusy();
        // The toggle is enabled only when both the BLE link is connected or busy and a card token
        // exists.
        boolean isReady = bleConnected && hasCard;

        authToggle.setEnabled(isReady);
        authToggle.setAlpha(isReady ? 1.0f : 0.4f);
    }

    @Override
    public final void onResume() {
        super.onResume();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        // Listens for the app's AUTH_FAILED action. On API 33 and up, registration goes through
        // ReceiverCompat.
        filter.addAction("com.du.dtc.helobike.AUTH_FAILED");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.register(this, authFailureReceiver, filter);
        } else {
            registerReceiver(authFailureReceiver, filter);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is resumed.
        unregisterReceiver(authFailureReceiver);
    }

    /**
     * Created once with the activity, so onResume and onPause register and unregister the same
     * instance.
     */
    public final AuthFailureReceiver authFailureReceiver = new AuthFailureReceiver(1, this);

}
