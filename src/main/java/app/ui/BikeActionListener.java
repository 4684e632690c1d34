/*
 * Routes clicks from the start screen's buttons to bike actions, picking the branch from the
 * actionId fixed at construction so one listener class serves many buttons. Branches read the
 * saved device address from the "BikeAppPrefs" store, drive the activity's bleManager and
 * background service, and change the activity's widgets directly. Lock, unlock and power actions
 * go through runAuthorizedAction, while authentication runs on a new thread and starting a scan
 * schedules a delayed main-thread task.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.MyBikeApp;
import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.log.BleDebugLogger;
import com.du.dtc.helobike.model.BLELogEntry;

// Một listener dùng chung cho các nút của StartActivity, phân biệt theo actionId
public final class BikeActionListener implements View.OnClickListener {
    /**
     * Values 0 to 9 select fixed actions; any other value, negatives included, reaches the scan
     * toggle in the default branch.
     */
    public final int actionId;
    public final StartActivity activity;

    public BikeActionListener(StartActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: // ngắt kết nối hoặc kết nối lại
                // A connected link and a busy link both count as active; the background service is
                // stopped before the BLE link is dropped.
                if (activity.bleManager.isConnectedOrBusy()) {
                    Toast.makeText(activity, "Đang ngắt kết nối...", Toast.LENGTH_SHORT).show();
                    Intent stopIntent = new Intent(activity, BikeBackgroundService.class);
                    activity.stopService(stopIntent);
                    activity.bleManager.disconnect();
                } else {
                    SharedPreferences prefs = activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                    String lastDeviceAddress = prefs.getString("saved_mac_address", null);

                    // Null means no bike was saved, or branch 2 has since removed the address, so
                    // there is nothing to reconnect to.
                    if (lastDeviceAddress == null) {
                        Toast.makeText(activity, "Chưa có xe nào được lưu, vui lòng Quét xe trước!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Đang kết nối lại...", Toast.LENGTH_SHORT).show();
                        activity.bleManager.connect(lastDeviceAddress);
                        activity.startBikeService();
                    }
                }
                break;
            case 1: // gửi lệnh xác thực
                String currentMac = activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("saved_mac_address", null);
                // Tokens are stored per bike, e.g. address X reads key "authToken_X"; the key is
                // used only after currentMac is checked non-null.
                String authPrefKey = "authToken_" + currentMac;

                if (currentMac == null || !activity.bleManager.isConnectedOrBusy()) {
                    Toast.makeText(activity, "Chưa kết nối tới xe!", Toast.LENGTH_SHORT).show();
                } else {
                    // The empty default makes a missing token and a stored empty one both show the
                    // pairing message.
                    String existingToken = BleManager.prefs().getString(authPrefKey, "");
                    if (existingToken.isEmpty()) {
                        Toast.makeText(activity, "Chưa có token. Hãy ghép nối thẻ trước!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Đang gửi lệnh xác thực...", Toast.LENGTH_SHORT).show();
                        // Mode 1 runs on a fresh thread so the click returns at once; mode 2 of
                        // the same runnable is posted when a scan starts.
                        new Thread(new AuthRunnable(activity, 1)).start();
                    }
                }
                break;
            case 2: // quên xe đã lưu
                BleManager manager = activity.bleManager;
                SharedPreferences appPrefs = MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                // When appPrefs lacks the address, the manager's last device address is used so
                // per-bike keys can still be cleared.
                String forgottenMac = appPrefs.getString("saved_mac_address", BleManager.getLastDeviceAddress());
                manager.disconnect();
                // This editor writes to BleManager.prefs(). saved_mac_address is removed
                // again from appPrefs below, so both stores lose it.
                SharedPreferences.Editor editor = BleManager.prefs().edit().remove("lastDeviceAddress").remove("proximityToken")
                        .remove("authPIN_v2").remove("saved_mac_address");
                // Per-bike keys are removed only for a non-empty address, e.g. X removes
                // "authPIN_X", "authToken_X" and "mode_X"; the shared keys above are removed
                // regardless.
                if (forgottenMac != null && !forgottenMac.isEmpty()) {
                    editor.remove("authPIN_" + forgottenMac);
                    editor.remove("authToken_" + forgottenMac);
                    editor.remove("mode_" + forgottenMac);
                }
                editor.apply();
                appPrefs.edit().remove("saved_mac_address").apply();
                manager.log(BLELogEntry.LogLevel.WARNING, "Đã xóa kết nối với xe (MAC: " + forgottenMac + ").");
                Toast.makeText(activity, "Đã quên xe. Hãy quét lại!", Toast.LENGTH_SHORT).show();
                Intent forgetIntent = new Intent(activity, BikeBackgroundService.class);
                // startService starts the service if it is not running, and otherwise delivers
                // this intent to it.
                forgetIntent.setAction("ACTION_FORGET_BIKE");
                activity.startService(forgetIntent);
                activity.statusText.setText("Chưa có xe nào được lưu.");
                activity.forgetBikeButton.setVisibility(View.GONE);
                break;
            case 3: // khóa xe
                // All four motor actions pass a progress message and an ActivityCallback whose
                // code picks the command: 1 lock, 0 unlock, 2 power on, 3 power off.
                activity.runAuthorizedAction("Đang khóa xe...", new ActivityCallback(activity, 1));
                break;
            case 4: // mở khóa
                activity.runAuthorizedAction("Đang mở khóa...", new ActivityCallback(activity, 0));
                break;
            case 5: // bật nguồn
                activity.runAuthorizedAction("Đang bật nguồn...", new ActivityCallback(activity, 2));
                break;
            case 6: // tắt nguồn
                activity.runAuthorizedAction("Đang tắt nguồn...", new ActivityCallback(activity, 3));
                break;
            case 7: // copy log vào clipboard
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("BLE Logs", activity.logsText.getText());
                // The clip is built first, but the copy and the toast happen only when the
                // clipboard service exists.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Đã copy toàn bộ log", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8: // hỏi xác nhận trước khi xóa log
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
                builder.setTitle("Xác nhận xóa");
                // Message and negative button are set on params directly; the negative has no
                // listener, so only the Xóa button runs DialogClickListener code 0.
                AlertDialogParams params = builder.params;
                params.message = "Bạn có chắc chắn muốn xóa toàn bộ log không?";
                builder.setPositiveButton("Xóa", new DialogClickListener(0, activity));
                params.negativeButtonText = "Hủy";
                params.negativeButtonListener = null;
                builder.create().show();
                break;
            case 9: // gửi log
                String currentLogs = activity.logsText.getText().toString();
                // Empty logs skip export; otherwise the screen text is first logged as one error
                // under UI_DEBUG_SCREEN, then exportLogs runs.
                if (currentLogs.isEmpty()) {
                    Toast.makeText(activity, "Không có log để gửi", Toast.LENGTH_SHORT).show();
                } else {
                    BleDebugLogger.error("UI_DEBUG_SCREEN", currentLogs);
                    BleDebugLogger.exportLogs(activity);
                }
                break;
            default: // bật/tắt quét xe
                if (activity.scanning) {
                    activity.bleManager.stopScan();
                    activity.scanning = false;
                    activity.scanLabel.setText("Quét xe");
                    activity.scanIcon.setColorFilter(Color.parseColor("#EBEBF5"));
                } else {
                    // Previous results are cleared and the adapter notified before the scan
                    // starts, so stale devices are not shown.
                    activity.listItems.clear();
                    activity.deviceItems.clear();
                    activity.deviceAdapter.notifyDataSetChanged();
                    activity.bleManager.startScan();
                    activity.scanning = true;
                    activity.scanLabel.setText("Đang quét...");
                    activity.scanIcon.setColorFilter(Color.parseColor("#61AFEF"));
                    // Each scan start posts AuthRunnable mode 2 on the main looper to run 15000 ms
                    // (15 s) later.
                    new Handler(Looper.getMainLooper()).postDelayed(new AuthRunnable(activity, 2), 15000L);
                }
                break;
        }
    }
}
