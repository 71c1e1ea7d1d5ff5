/*
 * Shows a dialog with no title, stretched to full width and pinned to the bottom of the screen,
 * whose layout holds one button per share channel. newInstance stores the requested height in the
 * arguments, and onStart applies it to the window. Each button listed in BUTTONS shares one click
 * handler that forwards the clicked view id to the host's ShareDialogListener. The host Context is
 * cast to that interface in onAttach and released in onDetach.
 */
package com.tortedex.beqbe.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortedex.beqbe.R;

/**
 * Bottom sheet with one button per share channel. A tap hands the button's id to the host
 * (ShareDialogListener.onButtonClicked), which dismisses the dialog and shares.
 */
public class SocialShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Key for the height in the arguments Bundle, so the value is still there when the fragment is
     * recreated.
     */
    private static final String ARG_HEIGHT = "dialog_height";
    /**
     * Every id here must exist in dialog_social_share, because onCreateView calls
     * setOnClickListener on the result of findViewById without a null check.
     */
    private static final int[] BUTTONS = {R.id.share_email, R.id.share_beqbe, R.id.share_face,
            R.id.share_google, R.id.share_twitter, R.id.share_whatsapp};

    private ShareDialogListener mListener;

    public interface ShareDialogListener {
        void onButtonClicked(int viewId);
    }

    /**
     * @param dialogHeight height of the sheet in pixels; 0 or less wraps its content.
     */
    public static SocialShareDialog newInstance(int dialogHeight) {
        SocialShareDialog dialog = new SocialShareDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_HEIGHT, dialogHeight);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content view is set, which DialogFragment does later with
        // the view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_social_share, container, false);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Example: newInstance(600) gives a 600-pixel sheet, while newInstance(0), a negative
            // height or missing arguments give WRAP_CONTENT.
            int height = getArguments() != null ? getArguments().getInt(ARG_HEIGHT, 0) : 0;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The id is one of BUTTONS, and the host tells the channel apart by it.
            mListener.onButtonClicked(v.getId());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (ShareDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShareDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
