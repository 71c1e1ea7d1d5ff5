/*
 * Shows the sign-up form in an AlertDialog and turns valid input into a User handed to the hosting
 * activity. onCreateDialog inflates the layout and wires Complexify to the password field, whose
 * callback keeps validPass and the message line in step; onResume then attaches the real
 * positive-button handler. onAccederPressed checks, in order, the terms box, empty fields,
 * password strength and matching passwords, and calls the listener only when all pass. The
 * listener is the activity cast in onAttach and cleared in onDetach, and focus moving to any of
 * the four watched fields hides the message.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import co.taltevio.complexify.ComplexifyBanMode;
import co.taltevio.complexify.ComplexityListener;
import co.taltevio.complexify_android.Complexify;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.utils.Util;

/**
 * Dialog para el registro del usuario
 */
public class RegisterDialogFragment extends DialogFragment implements View.OnFocusChangeListener {

    private EditText passText;
    private EditText repeatPassText;
    private EditText userText;
    private EditText usermailText;
    private EditText inviteCodeText;
    private CheckBox condiciones;
    private RegisterDialogListener mListener;
    private TextView result;
    /**
     * Set only by the Complexify callback, so it stays false until a password has been scored.
     */
    private boolean validPass = false;


    /**
     * The hosting activity must implement this; onAttach throws otherwise, and the conditions and
     * privacy links forward to it.
     */
    public interface RegisterDialogListener {
        void onDialogAccederClick(User user);

        void onConditionsPressed();

        void onPrivacyPressed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Inflated without a parent; the builder places the view inside the dialog through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_register_dialog, null);

        result = (TextView) view.findViewById(R.id.result);
        userText = (EditText) view.findViewById(R.id.username);
        passText = (EditText) view.findViewById(R.id.password);
        usermailText = (EditText) view.findViewById(R.id.userEmail);
        repeatPassText = (EditText) view.findViewById(R.id.passwordRepeat);
        condiciones = (CheckBox) view.findViewById(R.id.condicionesCheck);
        inviteCodeText = (EditText) view.findViewById(R.id.inviteCodeTxt);

        userText.setOnFocusChangeListener(this);
        passText.setOnFocusChangeListener(this);

        Complexify complexify = new Complexify(passText, new ComplexityListener() {
            @Override
            public void onSuccess(boolean valido, double complexity) {
                validPass = valido;
                if (!valido) {
                    // Under 8 characters gets the length message, a longer but weak password gets
                    // the general one; onAccederPressed repeats this same choice.
                    if (passText.getText().length() < 8) {
                        result.setText(R.string.contrasena_no_segura_ocho);
                    } else {
                        result.setText(R.string.contrasena_no_segura);
                    }
                    result.setVisibility(View.VISIBLE);
                } else {
                    result.setVisibility(View.INVISIBLE);
                }
            }
        });

        complexify.setStrengthScaleFactor(0);// define the complexity scale
        complexify.setBanMode(ComplexifyBanMode.LOOSE);//Relajamos las restricciones

        usermailText.setOnFocusChangeListener(this);
        repeatPassText.setOnFocusChangeListener(this);
        // The terms box starts checked, so the terms check in onAccederPressed fails only if the
        // user clears it.
        condiciones.setChecked(true);

        view.findViewById(R.id.txtConditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConditionsPressed();
                }
            }
        });

        view.findViewById(R.id.txtPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPrivacyPressed();
                }
            }
        });

        builder.setView(view);
        // A null listener here keeps the button from getting a click handler that dismisses the
        // dialog; the real handler is set in onResume so a failed check leaves the form open.
        builder.setPositiveButton(R.string.register, null);
        builder.setNegativeButton(R.string.cancel, null);
        // Back presses and outside taps do not close the dialog; only the buttons do.
        builder.setCancelable(false);

        return builder.create();

    }

    @Override
    public void onResume() {
        super.onResume();

        // getButton returns the button only once the dialog has been shown, which DialogFragment
        // does before onResume.
        final Button okButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAccederPressed();
            }
        });

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The soft keyboard forced visible in onResume is hidden again once the dialog goes away.
        hideKeyboard();
    }

    private void hideKeyboard() {

        Activity act = getActivity();

        if (act != null) {

            // getCurrentFocus can be null when no view holds focus, so the keyboard is hidden only
            // through a focused view's window token.
            View v = act.getCurrentFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null && v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        }

    }


    public void onAccederPressed() {

        // Nothing happens while detached, since the listener is then null.
        if (mListener != null) {

            if (!condiciones.isChecked()) {
                result.setText(R.string.aceptar_condiciones);
                result.setVisibility(View.VISIBLE);
                result.requestFocus();
            } else {

                String userName = userText.getText().toString();
                String pass = passText.getText().toString();
                String email = usermailText.getText().toString();
                String passRepeat = repeatPassText.getText().toString();

                // Whitespace-only input counts as empty because each field is trimmed before the
                // check; the invite code is optional and not checked.
                if (TextUtils.isEmpty(userName.trim()) || TextUtils.isEmpty(pass.trim())
                        || TextUtils.isEmpty(email.trim()) || TextUtils.isEmpty(passRepeat.trim())) {
                    result.setText(R.string.fill_all_inputs);
                    result.setVisibility(View.VISIBLE);
                    result.requestFocus();
                } else {

                    if (!validPass) {
                        // Focus moves to the password before the message is shown, because the
                        // focus change would hide a message made visible earlier.
                        passText.requestFocus();
                        if (passText.getText().length() < 8) {
                            result.setText(getString(R.string.contrasena_no_segura_ocho));
                        } else {
                            result.setText(getString(R.string.contrasena_no_segura));
                        }
                        result.setVisibility(View.VISIBLE);
                    } else if (!pass.trim().equals(passRepeat.trim())) {
                        result.setText(getString(R.string.error_confirm_pass));
                        result.setVisibility(View.VISIBLE);
                        result.requestFocus();
                    } else {

                        User user = new User();
                        user.name = userName;
                        user.email = email;
                        user.password = pass;
                        user.password_confirmation = passRepeat;
                        // Always true at this point, since an unchecked box returned earlier.
                        user.terms_of_use = condiciones.isChecked();
                        user.locale = Util.getLanguage(getContext());
                        user.mobile = 1;
                        // An empty invite code leaves the field at the User default instead of
                        // sending an empty string.
                        if(!TextUtils.isEmpty(inviteCodeText.getText())){
                            user.invite_code = inviteCodeText.getText().toString();
                        }
                        // This method does not dismiss the dialog itself.
                        mListener.onDialogAccederClick(user);

                    }

                }
            }

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verifica que la actividad implemente la interfaz
        try {
            mListener = (RegisterDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the click handlers, which check for null, stop calling into a detached
        // activity.
        mListener = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only gaining focus clears the message, and GONE also frees its space, unlike the
        // INVISIBLE used by the strength callback.
        if (hasFocus) {
            if (result.getVisibility() == View.VISIBLE) {
                result.setVisibility(View.GONE);
            }
        }

    }

}
