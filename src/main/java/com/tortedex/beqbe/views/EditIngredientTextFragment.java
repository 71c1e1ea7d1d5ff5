package com.tortedex.beqbe.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listener.EditIngredientInterface;

/**
 * Edits a text ingredient: a title plus content kept as HTML.
 */
public class EditIngredientTextFragment extends Fragment {
    // Nombres de los parámetros
    private static final String PARAM_TITLE = "ing_title";
    private static final String PARAM_CONTENT = "ing_content";

    // Título y contenido del ingrediente
    private String title;
    private String content;

    // Unbinder
    private Unbinder unbinder;

    // Elementos de la ventana
    @BindView(R.id.ingContentEdit)
    EditText ingContent;
    @BindView(R.id.ingTitleEdit)
    EditText ingTitle;

    // Comunicación con la actividad contenedora
    private OnIngredientTextEdited mListener;

    // Constructor
    public EditIngredientTextFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the text.
     *
     * @param title Título
     * @param content Contenido.
     * @return A new instance of fragment EditIngredientTextFragment.
     */
    public static EditIngredientTextFragment newInstance(String title, String content) {
        EditIngredientTextFragment fragment = new EditIngredientTextFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            content = getArguments().getString(PARAM_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_ingredient_text, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Establecer el contenido
        if (!TextUtils.isEmpty(content)) {
            // Android N added the overload of Html.fromHtml that takes flags.
            // FROM_HTML_MODE_LEGACY gives the same parsing as the one-argument form used on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ingContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ingContent.setText(Html.fromHtml(content));
            }

            // Activar los links
            ingContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Establecer el título
        if (!TextUtils.isEmpty(title)) {
            ingTitle.setText(title);
        }

        return view;
    }

    @OnClick(R.id.goBack)
    void goBack() {
        if (mListener != null) {
            mListener.onBackClicked();
        }
    }

    @OnClick(R.id.delIngredient)
    void delIngredient() {
        mListener.onIngredientDeleted();
    }

    @OnClick(R.id.cancelBtn)
    void cancelEdit() {
        if (mListener!=null) {
            mListener.onEditionCanceled();
        }
    }

    @OnClick(R.id.saveBtn)
    void updateIngText() {
        // Actualizamos el texto del ingrediente si no está vacío
        if (!TextUtils.isEmpty(ingContent.getText()) && mListener != null) {
            // Filtrar el texto reemplazando los saltos de línea
            String text=ingContent.getText().toString().replace("\n","<br>");
            // Newlines become "<br>" because the content is parsed with Html.fromHtml on the next
            // load, and that parser treats a bare newline as whitespace. For example, "a\nb" is
            // sent as "a<br>b". Empty content sends nothing, while an empty title is still sent.
            mListener.onIngredientTextEdited(ingTitle.getText().toString(), text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnIngredientTextEdited, or attach fails with a RuntimeException.
        if (context instanceof OnIngredientTextEdited) {
            mListener = (OnIngredientTextEdited) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // goBack, cancelEdit and updateIngText check for this null before calling the host.
        mListener = null;
    }

    // Si está visible el InputMethodManager hay que ocultarlo
    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for whichever view in the activity holds focus, not only this
        // fragment's fields.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnIngredientTextEdited extends EditIngredientInterface{
        /**
         * text receives the title field, and content receives the body with "<br>" line breaks.
         */
        void onIngredientTextEdited(String text, String content);
    }
}
