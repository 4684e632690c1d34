/*
 * Each broadcast builds a new two-button dialog on the StartActivity. The positive button hands
 * off to DialogClickListener with code 3; the negative button has no listener, so it only closes
 * the dialog.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.dtc.helobike.activity.StartActivity;

/**
 * On AUTH_FAILED, shows the error with a button that sends the logs.
 */
public final class AuthFailureReceiver extends BroadcastReceiver {
    public final int id;
    public final StartActivity activity;

    public AuthFailureReceiver(int id, StartActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
        builder.setTitle("Xác thực thất bại");
        // A missing error extra leaves the message null, so the dialog shows no message text.
        builder.params.message = intent.getStringExtra("error");
        builder.setPositiveButton("Gửi log", new DialogClickListener(3, activity));
        builder.params.negativeButtonText = "Đóng";
        builder.create().show();
    }
}
