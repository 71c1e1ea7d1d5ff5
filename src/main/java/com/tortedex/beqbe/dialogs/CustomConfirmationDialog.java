package com.tortedex.beqbe.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.tortedex.beqbe.R;

/**
 * Dialog de confirmación: a title and a message (string resources) with OK and, unless told
 * otherwise, Cancel. OK calls the host back through CustomConfirmationDialogListener; Cancel only
 * closes it.
 */
public class CustomConfirmationDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SHOW_CANCEL = "show_cancel";

    private CustomConfirmationDialogListener mListener;

    public interface CustomConfirmationDialogListener {
        void onDialogOkClick();
    }

    public static CustomConfirmationDialog newInstance(@StringRes int title, @StringRes int message) {
        return newInstance(title, message, true);
    }

    /**
     * @param showCancel false for a notice that only has OK.
     */
    public static CustomConfirmationDialog newInstance(@StringRes int title, @StringRes int message, boolean showCancel) {
        CustomConfirmationDialog dialog = new CustomConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        args.putBoolean(ARG_SHOW_CANCEL, showCancel);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(args.getInt(ARG_TITLE));
        builder.setMessage(args.getInt(ARG_MESSAGE));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDialogOkClick();
                }
            }
        });
        if (args.getBoolean(ARG_SHOW_CANCEL, true)) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the listener (e.g. screens using CubeMenuController) get a
        // plain notice: OK only closes it.
        if (context instanceof CustomConfirmationDialogListener) {
            mListener = (CustomConfirmationDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
