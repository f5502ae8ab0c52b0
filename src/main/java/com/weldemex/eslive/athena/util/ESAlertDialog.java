/*
 * newInstance stores each text in the fragment's arguments, and onCreateDialog reads them back,
 * adding only the non-null ones to an AlertDialog. The two listeners are plain fields: they are
 * set by chaining after newInstance and read only when a button is pressed.
 */
package com.weldemex.eslive.athena.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A plain alert with an optional title, message, confirm and cancel button. A null text leaves
 * that part out. The dialog is not cancelable, so it closes only through its buttons.
 */
public class ESAlertDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String CONFIRM_TEXT = "confirm_text";
    private static final String CANCEL_TEXT = "cancel_text";

    private DialogButtonClickListener mConfirmListener;
    private DialogButtonClickListener mCancelListener;

    /**
     * The texts go in the arguments bundle, so they survive the fragment being recreated. The
     * listeners do not, so on a recreated dialog both buttons fall back to dismiss.
     */
    public static ESAlertDialog newInstance(String title, String message, String confirmText, String cancelText) {
        ESAlertDialog dialog = new ESAlertDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(CONFIRM_TEXT, confirmText);
        args.putString(CANCEL_TEXT, cancelText);
        dialog.setArguments(args);
        return dialog;
    }

    public ESAlertDialog setConfirmListener(DialogButtonClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public ESAlertDialog setCancelListener(DialogButtonClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // Without arguments every text is null, which gives an alert with no title, no message and
        // no buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString(TITLE);
        String message = args.getString(MESSAGE);
        String confirmText = args.getString(CONFIRM_TEXT);
        String cancelText = args.getString(CANCEL_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (confirmText != null) {
            // An AlertDialog closes itself after either button's click, so the dialog goes away
            // even when a listener does not dismiss it.
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The field is read at click time, so a listener set after the dialog is shown
                    // still applies.
                    onButtonClick(mConfirmListener);
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    onButtonClick(mCancelListener);
                }
            });
        }
        return builder.create();
    }

    // Without a listener a button only closes the dialog.
    private void onButtonClick(DialogButtonClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    /**
     * Receives the fragment itself, so the listener can dismiss it or read its state.
     */
    public interface DialogButtonClickListener {
        void onClick(DialogFragment dialog);
    }
}
