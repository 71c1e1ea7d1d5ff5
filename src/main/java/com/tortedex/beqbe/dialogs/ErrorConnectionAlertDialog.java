/*
 * Shows an alert with a title, a message and one positive button, and tapping that button calls
 * onDialogClick on the host Context. onAttach casts the host to ErrorConnectionDialogListener and
 * onDetach clears it, so the host must implement the interface or attaching fails.
 */
package com.tortedex.beqbe.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.tortedex.beqbe.R;

/**
 * Tells the user that the cube could not be uploaded now (it stays stored on the device and is sent
 * later). Its only button calls the host back through ErrorConnectionDialogListener.
 */
public class ErrorConnectionAlertDialog extends DialogFragment {

    /**
     * Set in onAttach and nulled in onDetach, so a click that arrives while the dialog is detached
     * is ignored rather than reaching a stale host.
     */
    private ErrorConnectionDialogListener mListener;

    public interface ErrorConnectionDialogListener {
        void onDialogClick();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.error_connection_title);
        builder.setMessage(R.string.error_connection_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDialogClick();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (ErrorConnectionDialogListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the required interface, so a host that lacks it
            // fails at attach time instead of on the first click.
            throw new ClassCastException(context.toString() + " must implement ErrorConnectionDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
