package com.tortedex.beqbe.views;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

/**
 * Base of the screens that block the user with a spinner while a background request runs. One
 * dialog per activity, created on first use; it is not cancelable, so only hideProgressDialog
 * closes it.
 */
public abstract class ProgressDialogActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Shows the spinner. A null or empty message shows it without text.
     */
    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(TextUtils.isEmpty(message) ? null : message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Changes the text of the dialog while it is shown; does nothing when it is hidden.
     */
    public void updateDialogMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still shown when the window goes would leak it.
        hideProgressDialog();
        super.onDestroy();
    }
}
