/*
 * Dialog click listener whose behaviour is fixed by the action code given at construction; the
 * clicked button index is never read. Codes 0 to 3 cast target to StartActivity, and every other
 * code casts it to ActivityHolder, so a target of the wrong type throws ClassCastException on
 * click.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.du.dtc.helobike.activity.StartActivity;
import com.du.dtc.helobike.log.BleDebugLogger;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Clears the on-screen log text and hands a fresh empty list to logEntries.i.
            case 0:
                ((StartActivity) target).logsText.setText("");
                ((StartActivity) target).bleManager.logEntries.i(new ArrayList<>());
                return;
            case 1:
                ((StartActivity) target).startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 2:
                ((StartActivity) target).reconnectSavedBike();
                return;
            // Copies the on-screen log text into the debug log under UI_DEBUG_SCREEN before
            // exporting, so the export includes it. Empty text is skipped and the export still
            // runs.
            case 3:
                StartActivity activity = (StartActivity) target;
                String screenLogs = activity.logsText.getText().toString();
                if (!screenLogs.isEmpty()) {
                    BleDebugLogger.error("UI_DEBUG_SCREEN", screenLogs);
                }
                BleDebugLogger.exportLogs(activity);
                return;
            // Does the same as action 3, but reaches the StartActivity through the holder's
            // activity field.
            default:
                StartActivity heldActivity = (StartActivity) ((ActivityHolder) target).activity;
                String heldScreenLogs = heldActivity.logsText.getText().toString();
                if (!heldScreenLogs.isEmpty()) {
                    BleDebugLogger.error("UI_DEBUG_SCREEN", heldScreenLogs);
                }
                BleDebugLogger.exportLogs(heldActivity);
                return;
        }
    }
}
