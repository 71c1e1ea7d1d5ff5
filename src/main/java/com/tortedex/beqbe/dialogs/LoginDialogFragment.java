/*
 * Collects an e-mail and a password and hands them to the host through LoginDialogListener; the
 * host Context is cast to it in onAttach and released in onDetach. onCreateDialog inflates the
 * form and wires the forgot-password link to onForgotPassClicked. onResume gives the positive
 * button its own handler that calls onAccederPressed, so pressing it never closes the dialog by
 * itself. Closing is left to the host, and onDismiss hides the soft keyboard.
 */
package com.tortedex.beqbe.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortedex.beqbe.R;

/**
 * Dialog para acceder con e-mail y contraseña. It stays open while the host logs in; the host
 * dismisses it on success.
 */
public class LoginDialogFragment extends DialogFragment {

    private EditText emailText;
    private EditText passText;
    private TextView result;
    private LoginDialogListener mListener;

    public interface LoginDialogListener {
        void onDialogAccederClick(String email, String password);

        void onForgotPassClicked();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_login_dialog, null);

        emailText = (EditText) view.findViewById(R.id.loginEmail);
        passText = (EditText) view.findViewById(R.id.loginPassword);
        result = (TextView) view.findViewById(R.id.loginResult);

        view.findViewById(R.id.forgotPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onForgotPassClicked();
                }
            }
        });

        builder.setView(view);
        builder.setTitle(R.string.login_title);
        // The real listener is set in onResume, so an incomplete form doesn't close the dialog.
        builder.setPositiveButton(R.string.login_acceder, null);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalled on every resume. getButton returns the button here because DialogFragment
        // has already shown the dialog in onStart.
        Button okButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccederPressed();
            }
        });
    }

    /**
     * Both fields must hold something other than blanks; the e-mail is sent trimmed, the password
     * as typed.
     */
    public void onAccederPressed() {
        String email = emailText.getText().toString().trim();
        String pass = passText.getText().toString();
        // Example: a password of three spaces is non-empty as typed but empty once trimmed, so it
        // is rejected. A password such as " pw " passes and is still sent with its spaces.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pass.trim())) {
            // The result view is reused for messages, so its text is set before it is shown.
            result.setText(R.string.login_empty_fields);
            result.setVisibility(View.VISIBLE);
        } else {
            // Hides a message left by an earlier empty submit before the host starts logging in.
            result.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onDialogAccederClick(email, pass);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity act = getActivity();
        // A window token is needed to hide the keyboard, and with no focused view, or once the
        // fragment has lost its activity, there is nothing to hide from.
        if (act != null && act.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (LoginDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LoginDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
