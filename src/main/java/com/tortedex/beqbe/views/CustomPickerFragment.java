/*
 * Shows a list dialog whose entries come from a string-array resource and passes the tapped entry
 * to the host activity. newInstance stores the array and title resource ids in the arguments, and
 * onCreateDialog reads them back to build the list. onAttach binds the host as the listener that
 * the click handler calls, and the array id picks which callback fires.
 */
package com.tortedex.beqbe.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tortedex.beqbe.R;

public class CustomPickerFragment extends DialogFragment {

    CusotmPickerListener mListener;

    /**
     * Both parameters are resource ids, not values. They go into the arguments bundle so
     * onCreateDialog can read them again whenever the dialog is built.
     */
    public static CustomPickerFragment newInstance(int intArr, int dialgTitle) {
        CustomPickerFragment f = new CustomPickerFragment();

        // Supply args as an argument.
        Bundle b = new Bundle();
        b.putInt("int_array", intArr);
        b.putInt("dialog_title", dialgTitle);
        f.setArguments(b);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int intArr = getArguments().getInt("int_array", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleDos);
        builder.setTitle(getArguments().getInt("dialog_title", 0))
                .setItems(intArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("", "" + which);
                        // The same array is loaded again, so which points at the entry the list
                        // showed; tapping the second row gives which 1 and strArray[1].
                        String[] strArray = getResources().getStringArray(intArr);
                        // Only the sexos and tipos arrays reach the listener; any other array id
                        // makes a tap close the dialog without a callback.
                        switch (intArr) {
                            case R.array.sexos:
                                mListener.onSexPicked(strArray[which], which);
                                break;
                            case R.array.tipos:
                                mListener.onTypePicked(strArray[which], which);
                                break;
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs before the dialog can be clicked, so mListener is set before any
            // callback; a host that does not implement the interface fails here.
            mListener = (CusotmPickerListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SexPickerListener");
        }
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    interface CusotmPickerListener {
        void onSexPicked(String sex, int position);

        void onTypePicked(String type, int position);
    }
}
