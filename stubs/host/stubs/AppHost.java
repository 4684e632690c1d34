package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.model.ConnectionState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start here, with Robolectric as its host (not a test): Robolectric boots MyBikeApp
 * from the manifest; the start screen opens and its permissions are granted as a user would; a
 * stand-in bike (StandInBike) is nearby; the user scans, taps the bike and approves the card
 * pairing; the service the screen starts runs; each step prints what the screen shows.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInBike bike = new StandInBike();
        bike.advertise(-58);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(123, asked, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("Màn hình mở", activity);

        activity.scanToggle.performClick();
        waitUntil(() -> activity.deviceAdapter.getCount() > 0);
        print("Sau khi quét", activity);

        activity.deviceList.performItemClick(null, 0, 0);
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !BikeBackgroundService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(BikeBackgroundService.class, started).create().startCommand(0, 1);
        waitUntil(() -> activity.connectionState == ConnectionState.PAIRING_REQUIRED
                || activity.connectionState == ConnectionState.READY);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Hộp thoại: " + shadowOf(dialog).getTitle() + " – " + shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitUntil(() -> activity.connectionState == ConnectionState.READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> activity.rssi != null && activity.rssi != -100);
        print("Đã ghép thẻ và xác thực", activity);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String step, StartActivity activity) {
        System.out.println("===== " + step + " =====");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("[Danh sách xe: " + list.getAdapter().getCount() + "]");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  - " + ((TextView) list.getAdapter().getView(i, null, list)).getText().toString().replace('\n', ' '));
            }
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            boolean button = view.hasOnClickListeners() || ((View) view.getParent()).hasOnClickListeners();
            if (!text.isEmpty()) System.out.println((button ? "[nút] " : "") + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
