/*
 * Lets the user trim an ingredient video and edit its title, then reports the result to the
 * hosting activity. The factory methods store either a file path or a Uri plus the title and a
 * too-long flag; onCreate turns these into originalUri, and onCreateView binds the views, shows a
 * progress dialog and sets up the trimmer with it. The trimmer then calls back into this fragment,
 * which shows or hides the tagged progress dialog and forwards accepted, cancelled, back or delete
 * actions to the listener captured in onAttach.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listener.EditIngredientInterface;
import com.tortedex.beqbe.videotrimmer.K4LVideoTrimmer;
import com.tortedex.beqbe.videotrimmer.interfaces.OnK4LVideoListener;
import com.tortedex.beqbe.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;

public class EditIngredientVideoFragment extends Fragment implements OnTrimVideoListener, OnK4LVideoListener {

    /**
     * Tag that showProgress adds the dialog under and dismissProgress looks it up by, so both must
     * use the same value.
     */
    private static final String PROGRESS_DIALOG = "ProgressDialog";
    private static final String EXTRA_FILE_URI = "file_uri";
    private static final String ARG_TITLE = "titulo";
    private static final String EXTRA_FILE_PATH = "file_path";

    private OnIngredientVideoEdited mListener;
    @BindView(R.id.timeLine)
    K4LVideoTrimmer mVideoTrimmer;
    @BindView(R.id.ingTitleEdit)
    EditText ingTitleEdit;
    private Unbinder unbinder;
    /**
     * Uri of the last trimmed output, kept so an oversized result can be loaded back into the
     * trimmer.
     */
    private Uri mFinalUri;
    /**
     * Read from the arguments; while true, cancel and back show a toast instead of notifying the
     * listener, so the user cannot leave by those actions.
     */
    private boolean videoIsTooLong;
    private Uri originalUri;
    private String videoUrl;

    @Override
    public void onVideoPrepared() {
        dismissProgress();
    }

    @Override
    public void onTrimStarted() {
        showProgress();
    }

    @Override
    public void getResult(final Uri videoFinalUri, long finalFileSize) {
        dismissProgress();
        mFinalUri = videoFinalUri;
        if (mListener != null) {
            // Trimmed videos larger than 20 MB are rejected and the trimmer is reset
            if (finalFileSize > 20971520) {
                // Toast and trimmer calls are posted to the main thread through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoTrimmer.resetOriginSizeFile();
                        Toast.makeText(getContext(), "The video is too big, it has to be 20MB max", Toast.LENGTH_LONG).show();
                        // Reloads the trimmer with the trimmed output, not originalUri, so the
                        // user keeps working on the last result.
                        intiVideoTrimmer(mFinalUri);
                    }
                });
            } else {
                // Sends the current title text and the file path of the trimmed Uri, not the Uri
                // itself.
                mListener.onIngredientVideoEdited(ingTitleEdit.getText().toString(), videoFinalUri.getPath());
            }

        }
    }

    @Override
    public void cancelAction() {
        dismissProgress();
        if (videoIsTooLong) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "The video is too long, it has to be 20 seconds max", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (mListener != null)
                mListener.onEditionCanceled();
        }
    }

    @Override
    public void onSaveAction() {
        showProgress();
    }

    @Override
    public void onError(final String message) {
        dismissProgress();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    @OnClick(R.id.delIngredient)
    public void deleteAction() {
        if (mListener != null)
            mListener.onIngredientDeleted();
    }

    @Override
    public void backAction() {
        // Unlike cancelAction, the toast is shown directly, without runOnUiThread.
        if (videoIsTooLong) {
            Toast.makeText(getContext(), "The video is too long, it has to be 20 seconds max", Toast.LENGTH_LONG).show();
        } else {
            if (mListener != null)
                mListener.onBackClicked();
        }
    }


    public interface OnIngredientVideoEdited extends EditIngredientInterface {
        void onIngredientVideoEdited(String title, String videoUri);
    }

    public EditIngredientVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only a path; onCreate converts it to a file Uri.
     */
    public static EditIngredientVideoFragment newInstance(String videoFilePath, String ingredientTitle, boolean videoIsTooLong) {
        EditIngredientVideoFragment fragment = new EditIngredientVideoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FILE_PATH, videoFilePath);
        args.putString(ARG_TITLE, ingredientTitle);
        args.putBoolean("video_too_long", videoIsTooLong);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditIngredientVideoFragment newInstance(Uri videoFileUri, String ingredientTitle, boolean videoTooLong) {
        EditIngredientVideoFragment fragment = new EditIngredientVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FILE_URI, videoFileUri);
        args.putString(ARG_TITLE, ingredientTitle);
        args.putBoolean("video_too_long", videoTooLong);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String videoFilePath = getArguments().getString(EXTRA_FILE_PATH);
            Uri videoFileUri = getArguments().getParcelable(EXTRA_FILE_URI);
            // Exactly one of path or Uri must be present; if both or neither are, originalUri
            // stays null.
            if (videoFilePath != null && videoFileUri == null)
                originalUri = Uri.fromFile(new File(videoFilePath));
            else if (videoFilePath == null && videoFileUri != null) {
                originalUri = videoFileUri;
            }
            // Defaults to false when the flag is absent.
            videoIsTooLong = getArguments().getBoolean("video_too_long", false);
            mIngTitle = getArguments().getString(ARG_TITLE);

        }
    }

    /**
     * Set in onCreate and read in onCreateView to prefill the title field.
     */
    private String mIngTitle;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the trimmer before unbind, since unbind sets mVideoTrimmer to null.
        mVideoTrimmer.destroy();
        unbinder.unbind();
        dismissProgress();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_ingredient_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        // This dialog stays until onVideoPrepared or an error dismisses it.
        showProgress();
        if (!TextUtils.isEmpty(mIngTitle)) {
            ingTitleEdit.setText(mIngTitle);
        }
        intiVideoTrimmer(originalUri);
        return view;
    }

    private void intiVideoTrimmer(Uri finalUri) {
        // Null check covers calls made after unbind cleared the field, such as the posted runnable
        // in getResult.
        if (mVideoTrimmer != null) {

            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            // Trimmed output goes into the app's private files directory; the trailing slash is
            // appended here.
            mVideoTrimmer.setDestinationPath(getActivity().getFilesDir().getAbsolutePath() + "/");
            mVideoTrimmer.setVideoURI(finalUri);
            mVideoTrimmer.setVideoInformationVisibility(true);
            // Sets the limit to 20, the same number the too-long toasts give in seconds.
            mVideoTrimmer.setMaxDuration(20);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by the title field.
        if (ingTitleEdit != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(ingTitleEdit.getWindowToken(), 0);
        }
        dismissProgress();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnIngredientVideoEdited) {
            mListener = (OnIngredientVideoEdited) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void showProgress() {
        ProgressDialogFragment progressDialogFragment =
                ProgressDialogFragment.getInstance();
        // commitAllowingStateLoss lets this run from trimmer callbacks even after state is saved;
        // each call adds a new dialog instance under the same tag.
        getFragmentManager().beginTransaction()
                .add(progressDialogFragment, PROGRESS_DIALOG)
                .commitAllowingStateLoss();
    }

    public void dismissProgress() {
        // Skipped when the fragment is not added, as happens when callbacks or onDestroyView
        // arrive while detached.
        if (isAdded()) {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                ProgressDialogFragment progressDialogFragment =
                        (ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);
                if (progressDialogFragment != null) {
                    getFragmentManager().beginTransaction().remove(progressDialogFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
