/*
 * Collects dialog settings in an AlertDialogParams and copies them into a platform
 * AlertDialog.Builder only when create is called. Fields set directly on params, such as message
 * and negativeButtonText, therefore take effect as long as they are set before create.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds an AlertDialog from its params: title, message and two buttons.
 */
public final class ConfirmDialogBuilder {
    public final Context context;
    public final AlertDialogParams params = new AlertDialogParams();

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public final ConfirmDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public final ConfirmDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        return this;
    }

    /**
     * Each call builds a new dialog from the current params; null text leaves out the title, the
     * message or that button.
     */
    public final AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .create();
    }
}
