/*
 * Plain mutable holder that ConfirmDialogBuilder and its callers fill in; any field left null is
 * passed as null to AlertDialog.Builder in create.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * What a ConfirmDialogBuilder dialog shows.
 */
public final class AlertDialogParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
}
