package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.log.BleDebugLogger;

import java.util.ArrayList;

/**
 * Click handler whose behaviour is chosen by action. Actions 0 to 3 require target to be a
 * StartActivity; any other value requires an ActivityHolder whose activity is a StartActivity. A
 * mismatch throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored, so every button of the dialog runs the same action.
        switch (action) {
            case 0:
                ((StartActivity) target).logsText.setText("");
                // Publishes a new empty list instead of clearing the existing one in place.
                ((StartActivity) target).bleManager.logEntries.i(new ArrayList<>());
                return;
            case 1:
                ((StartActivity) target).startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 2:
                ((StartActivity) target).reconnectSavedBike();
                return;
            case 3:
                StartActivity startActivity2 = (StartActivity) target;
                String trim = startActivity2.logsText.getText().toString();
                // Blank screen text is not logged, but the export below still runs.
                if (!trim.isEmpty()) {
                    BleDebugLogger.error("UI_DEBUG_SCREEN", trim);
                }
                BleDebugLogger.exportLogs(startActivity2);
                return;
            default:
                // Same steps as action 3; only the way the activity is reached differs.
                StartActivity startActivity3 = (StartActivity) ((ActivityHolder) target).activity;
                String trim2 = startActivity3.logsText.getText().toString();
                if (!trim2.isEmpty()) {
                    BleDebugLogger.error("UI_DEBUG_SCREEN", trim2);
                }
                BleDebugLogger.exportLogs(startActivity3);
                return;
        }
    }
}
