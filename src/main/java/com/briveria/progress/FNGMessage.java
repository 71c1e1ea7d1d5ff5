package com.briveria.progress;

import android.widget.Toast;

import com.tortedex.beqbe.MyApplication;

/**
 * This class is implemented as a message handler.
 * 
 */
public class FNGMessage {
    /**
     * @param message
     *            : Success message to be shown
     */
    public static void showSuccessMessage(String message) {
        // Any loading frame is removed before the toast, so callers that report a result need not
        // call FNGProgress.dismiss() themselves.
        FNGProgress.dismiss();
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Takes a string resource id, which Toast resolves through the application context.
     */
    public static void showSuccessMessage(int messageInt) {
        FNGProgress.dismiss();
        Toast.makeText(MyApplication.getAppContext(), messageInt,
                Toast.LENGTH_LONG).show();
    }

    /**
     * @param message
     *            : Error message to be shown
     */
    public static void showErrorMessage(String message) {
        FNGProgress.dismiss();
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    public static void showErrorMessage(int messageInt) {
        FNGProgress.dismiss();
        Toast.makeText(MyApplication.getAppContext(), messageInt,
                Toast.LENGTH_LONG).show();
    }
}
