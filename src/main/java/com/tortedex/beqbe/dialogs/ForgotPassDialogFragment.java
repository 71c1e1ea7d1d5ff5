/*
 * Asks for an e-mail address and passes it, trimmed, to the host's onDialogForgotClick.
 * onCreateDialog builds the form with no positive-button listener, and onResume then installs a
 * click handler directly on that button. As a result, an invalid address only shows the error text
 * and the dialog stays open. The host Context is cast to ForgotPassDialogListener in onAttach and
 * released in onDetach.
 */
package com.tortedex.beqbe.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortedex.beqbe.R;

/**
 * Dialog que pide el e-mail para recuperar la contraseña. On a well-formed address it hands it to
 * the host and closes.
 */
public class ForgotPassDialogFragment extends DialogFragment {

    private EditText emailText;
    private TextView result;
    private ForgotPassDialogListener mListener;

    public interface ForgotPassDialogListener {
        void onDialogForgotClick(String userEmail);
    }

    public static ForgotPassDialogFragment newInstance() {
        return new ForgotPassDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_forgot_pass_dialog, null);
        emailText = (EditText) view.findViewById(R.id.forgotEmail);
        result = (TextView) view.findViewById(R.id.forgotResult);

        builder.setView(view);
        builder.setTitle(R.string.forgot_pass_title);
        // Left null here because an AlertDialog button listener is always followed by dismissal;
        // the handler set in onResume avoids that.
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getButton works here because DialogFragment has already shown the dialog in onStart.
        // Setting the listener on the Button itself bypasses the dialog's auto-dismiss.
        Button okButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailText.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    result.setVisibility(View.VISIBLE);
                } else if (mListener != null) {
                    mListener.onDialogForgotClick(email);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (ForgotPassDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ForgotPassDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
