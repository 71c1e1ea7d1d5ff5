/*
 * Fragment for entering a text ingredient, optionally prefilled through newInstance. onAttach
 * demands a host that implements OnIngTextCreated, and onCreate reads the arguments. onCreateView
 * inflates, binds and fills the fields, and also collapses the footer when hosted by
 * AddIngredientActivity. onDestroyView unbinds the views and onDetach drops the host, so the click
 * handlers check mListener. onPause hides the soft keyboard.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listener.CreateCubeInterface;

/**
 * Writes a text ingredient: a title and a body. Save hands both to the host (OnIngTextCreated),
 * with line breaks turned into "<br>" as the text editor does; cancel asks the host to leave.
 */
public class CubeFragmentText extends Fragment {
    /**
     * Argument keys; newInstance writes them and onCreate reads them, so both must use the same
     * ones.
     */
    private static final String PARAM_TITLE = "ing_title";
    private static final String PARAM_CONTENT = "ing_content";

    @BindView(R.id.ingTextTitle)
    TextView ingTitle;
    @BindView(R.id.ingTextCont)
    TextView ingText;
    @BindView(R.id.footer_parent)
    LinearLayout footerParent;

    private Unbinder unbinder;
    private String title;
    private String content;
    private OnIngTextCreated mListener;

    /**
     * The system recreates fragments through this constructor, which is why title and content
     * travel in the arguments Bundle.
     */
    public CubeFragmentText() {
        // Required empty public constructor
    }

    public static CubeFragmentText newInstance(String title, String content) {
        CubeFragmentText fragment = new CubeFragmentText();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so both fields stay null
        // and the inputs start empty.
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            content = getArguments().getString(PARAM_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cube_text, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A null or empty argument leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            ingTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            ingText.setText(content);
        }
        // The footer leaves room for CubeFragmentActivity's bottom bar; AddIngredientActivity has
        // none, so it is collapsed there (as in CubeFragmentAudio).
        if (getActivity() instanceof AddIngredientActivity) {
            // The cast requires footer_parent to sit in a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerParent.getLayoutParams();
            lp.height = 0;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the @BindView fields no longer hold the views.
        unbinder.unbind();
    }

    @OnClick(R.id.saveTextBtn)
    void createIngText() {
        // An empty body is no ingredient: the user is told and the fragment stays.
        if (TextUtils.isEmpty(ingText.getText().toString().trim())) {
            Toast.makeText(getContext(), R.string.ing_text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mListener != null) {
            // Only the body is converted and sent untrimmed, while the title is trimmed: a body
            // "a\nb " is sent as "a<br>b ".
            String text = ingText.getText().toString().replace("\n", "<br>");
            mListener.onIngTextCreated(ingTitle.getText().toString().trim(), text);
            // The fields are cleared only once a host has taken the text; with no host the click
            // does nothing and the text stays.
            ingTitle.setText("");
            ingText.setText("");
        }
    }

    @OnClick(R.id.cancelTextBtn)
    void closeActivity() {
        if (mListener != null) {
            mListener.onCreateCanceled();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means mListener is set for the whole time the fragment is
        // attached.
        if (context instanceof OnIngTextCreated) {
            mListener = (OnIngTextCreated) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnIngTextCreated");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here is why each click handler checks mListener for null.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The focused view may belong to any part of the activity; its window token is enough to
        // hide the keyboard.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Host of the text fragment. onCreateCanceled, inherited from CreateCubeInterface, is what the
     * cancel button calls.
     */
    public interface OnIngTextCreated extends CreateCubeInterface {
        /**
         * title is trimmed; content keeps its spacing and has "<br>" in place of each newline.
         */
        void onIngTextCreated(String title, String content);
    }
}
