/*
 * Shows and edits one Cube's options: categories in a two-column grid, tags as deletable chips, a
 * check that sets privacy_level, a thumbnail, a title and a description. onCreate reads the Cube
 * from the arguments and marks its categories in the list given to the adapter; onCreateView binds
 * the views and fills them from the cube. Edits update cubeTags and privacy_level as they happen,
 * and the save button writes the grid selection, tags, check state, title and description into
 * that same Cube and passes it to the host. The host activity must implement
 * OnOptionsInteractionListener, which also gets the delete and cancel clicks.
 */
package com.tortedex.beqbe.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.CubeCategoriesAdapter;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class CubeOptionsFragment extends Fragment {
    /**
     * Bundle key for the Serializable Cube written by newInstance and read back in onCreate.
     */
    private static final String ARG_CUBE = "cube";
    private static final String ARG_CUBE_CATS = "cube_cats";

    /**
     * Stays a blank Cube when the fragment has no arguments; a Cube with id 0 is treated as not
     * yet saved, which hides the delete card.
     */
    private Cube cube = new Cube();
    /**
     * Texts of the chips now in tagView: getTagSpan adds to it, the chip delete listener removes
     * from it, and saving copies it into cube.tag_list.
     */
    private ArrayList<String> cubeTags = new ArrayList<>();
    /**
     * Which of the three editors last took focus; each focus listener hides the keyboard only when
     * its own editor loses focus while its flag is set.
     */
    private boolean cubeTitleHasFocus = false;
    private boolean cubeSubtitleHasFocus = false;
    private boolean cubeTagsHasFocus = false;

    private CubeCategoriesAdapter mAdapter;
    private Categories cats;

    /**
     * Request code for the image picker started in onSelectCubeImageClicked.
     */
    private static final int GET_CUBE_IMAGE = 7777;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.tagview) TagView tagView;
    @BindView(R.id.categoryCheck) CheckedTextView categoryCheck;
    @BindView(R.id.cubeImage) AppCompatImageView cubeImage;
    @BindView(R.id.cardCubeTitle) CardView cardCubeTitle;
    @BindView(R.id.cardDeleteCube) CardView cardDeleteCube;
    @BindView(R.id.cubeTitle) TextView cubeTitle;
    @BindView(R.id.cubeTitleEdit) EditText cubeTitleEdit;
    @BindView(R.id.cubeSubTitle) TextView cubeSubtitle;
    @BindView(R.id.cubeSubTitleEdit) EditText cubeSubtitleEdit;
    @BindView(R.id.cubeTagsEdit) EditText cubeTagsEdit;

    private RequestOptions options;

    private Unbinder unbinder;

    private OnOptionsInteractionListener mListener;

    public CubeOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the empty constructor so onCreate finds the cube; without arguments the
     * fragment edits a blank Cube.
     */
    public static CubeOptionsFragment newInstance(Cube cube) {
        CubeOptionsFragment fragment = new CubeOptionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CUBE, cube);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets every category from the controller; auxCats2 receives them in the same order, so
        // the adapter sees the full list whether or not the cube has categories.
        Categories auxCats2 = new Categories();
        cats = CategoriesController.getInstance(getContext()).getCategories();

        if (getArguments() != null) {
            this.cube = ((Cube)getArguments().getSerializable(ARG_CUBE));
        }

        ArrayList<Integer> auxCats = this.cube.category_ids;

        // Sets selected on each category whose id appears in cube.category_ids; for example ids
        // [3, 5] mark categories 3 and 5 and leave the rest as the controller returned them. The
        // inner break stops at the first match.
        if(auxCats != null && !auxCats.isEmpty()){
            for(Category cat: cats){
                for (int i: auxCats) {
                    if(cat.id==i){
                        cat.selected=true;
                        break;
                    }
                }
                auxCats2.add(cat);
            }
        } else{
            auxCats2.addAll(cats);
        }

        // mAdapter is created here, before any view exists, so onCreateView only attaches it; its
        // getCubeCats result later replaces cube.category_ids on save.
        this.mAdapter = new CubeCategoriesAdapter(getContext(), auxCats2, 1);

        // Glide options for the thumbnail: a default picture is shown while loading and on
        // failure.
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cube_options, container, false);

        // Fills the @BindView fields and click handlers; they stay valid until onDestroyView
        // unbinds them.
        unbinder = ButterKnife.bind(this, view);

        cubeTagsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                // Only the IME Done action is consumed; returning false for other actions leaves
                // them to the default handling.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:

                        // The length test is on the raw text and the emptiness test on the trimmed
                        // text: "  " passes the first and fails the second, so it gets the
                        // short-tag toast and stays in the field, while " a" passes both, adds the
                        // tag "a" and clears the field.
                        if(v.getText().length()>=2 && !TextUtils.isEmpty(v.getText().toString().trim())){
                            String toSpan = v.getText().toString().trim();

                            getTagSpan(toSpan);
                            v.setText("");
                        } else {
                            Toast.makeText(getContext(), R.string.error_etiqueta_corta, Toast.LENGTH_SHORT).show();
                        }
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });

        cubeTagsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when this editor loses focus while it was the last focused
                // one; any other change marks it as the focused editor.
                if (!hasFocus && cubeTagsHasFocus) {
                    hideKeyboard(v);
                } else {
                    cubeTitleHasFocus = false;
                    cubeSubtitleHasFocus = false;
                    cubeTagsHasFocus = true;
                }
            }
        });

        tagView.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(int position, Tag tag) {
                // Removes by text, so the same tag can be typed again after deletion.
                cubeTags.remove(tag.text);
            }
        });

        // Two-column grid for the category cards.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // id 0 marks a cube not yet saved, which cannot be deleted; INVISIBLE alone would keep its
        // space, so the height is also set to 0.
        if(cube.id == 0){
            cardDeleteCube.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardDeleteCube.getLayoutParams();
            lp.height = 0;
        }

        // Inside AddIngredientActivity the title card is hidden and the title and subtitle focus
        // listeners are never set.
        if(getActivity() instanceof AddIngredientActivity){
            cardCubeTitle.setVisibility(View.GONE);
        } else {
            cubeTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && cubeTitleHasFocus) {
                        hideKeyboard(v);
                    } else {
                        cubeTitleHasFocus = true;
                        cubeSubtitleHasFocus = false;
                        cubeTagsHasFocus = false;
                    }
                }
            });

            cubeSubtitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && cubeSubtitleHasFocus) {
                        hideKeyboard(v);
                    } else {
                        cubeTitleHasFocus = false;
                        cubeSubtitleHasFocus = true;
                        cubeTagsHasFocus = false;
                    }
                }
            });
        }

        // Existing tags go through getTagSpan so they appear as chips and also fill cubeTags,
        // which save copies back to tag_list.
        if(cube.tag_list != null && !cube.tag_list.isEmpty()) {
            for (String s : cube.tag_list) {
                getTagSpan(s);
            }
        }

        // A new cube starts unchecked; a saved one is checked only when privacy_level is 0,
        // matching the 0/3 mapping used in onCheckedChanged and on save.
        categoryCheck.setChecked(cube.id != 0 && cube.privacy_level == 0);

        // Both the label and its editor get the name, so save reads the current name even if the
        // user never opens the editor.
        if (!TextUtils.isEmpty(cube.name)) {
            cubeTitle.setText(cube.name);
            cubeTitleEdit.setText(cube.name);
        }

        if (!TextUtils.isEmpty(cube.description)) {
            cubeSubtitle.setText(cube.description);
            cubeSubtitleEdit.setText(cube.description);
        }

        return view;
    }

    /**
     * Does nothing when the fragment has no activity or no input method service; v supplies the
     * window token.
     */
    private void hideKeyboard(View v){
        Activity act = getActivity();

        if(act != null){
            InputMethodManager inputMethodManager = ((InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE));

            if(inputMethodManager != null){
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Adds a deletable chip and records the text in cubeTags, both only once per text.
     */
    private void getTagSpan(String editable) {
        if(cubeTags.contains(editable))
            return;
        Tag tag = new Tag(editable);
        tag.isDeletable = true;
        tag.tagTextColor = Color.parseColor("#FFFFFF");
        tag.layoutColor = Color.parseColor("#1faee5");
        tag.radius = 0f;
        tag.tagTextSize = 16f;

        tagView.addTag(tag);

        if(!cubeTags.contains(editable))
            cubeTags.add(editable);
    }

    /**
     * Tapping the body background closes the keyboard.
     */
    @OnClick(R.id.bodyParent)
    void closeKyBoardInput(View v){
        hideKeyboard(v);
    }

    /**
     * The card is hidden for unsaved cubes; the host decides what deleting does.
     */
    @OnClick(R.id.cardDeleteCube)
    void onDeleteCubeClicked() {

        if (mListener != null) {
            mListener.onDeleteCubeClicked();
        }
    }

    @OnClick({R.id.selectCubeImage, R.id.selectCubeImageTitle})
    void onSelectCubeImageClicked() {

        Intent in = new Intent(getActivity(), ChoseCubeImageActivity.class);
        startActivityForResult(in, GET_CUBE_IMAGE);
    }

    /**
     * A content URI is copied into the cache and that file's path used; if copying fails the URI's
     * own path is used instead. Without a URI the "image_path" extra is taken. The path becomes
     * cube.thumbnail and is shown with Glide, and an empty title opens the title editor with
     * focus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            String imgName;

            if (uri != null) {
                try {
                    imgName = getFileFromUri(uri).getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                    imgName = uri.getPath();
                }
            } else {
                imgName = data.getStringExtra("image_path");
            }

            Asset asset = new Asset();
            asset.filePath = imgName;
            cube.thumbnail = asset;
            Glide.with(this).load(new File(asset.filePath)).apply(options).into(cubeImage);

            if (TextUtils.isEmpty(cubeTitleEdit.getText())) {
                cubeTitle.setVisibility(View.GONE);
                cubeTitleEdit.setVisibility(View.VISIBLE);
                cubeTitleEdit.requestFocus();
            }
        }
    }

    /**
     * Copies the content at photoUri into a new cache file named by a random UUID, a dot and
     * Util.getMimeType's result, so each pick gets its own file; read and write errors surface as
     * IOException.
     */
    private File getFileFromUri(Uri photoUri) throws IOException {

        InputStream pictureInputStream = getContext().getContentResolver().openInputStream(photoUri);
        File photoFile = new File(getContext().getCacheDir(), UUID.randomUUID().toString() + "." + Util.getMimeType(getContext(), photoUri));
        photoFile.createNewFile();
        Util.writeToFile(pictureInputStream, photoFile);
        return photoFile;
    }

    /**
     * Commits the subtitle editor's text to its label and closes that editor before opening the
     * title editor, so these clicks never leave both editors open; then forces the soft keyboard
     * open.
     */
    @OnClick(R.id.cubeTitle)
    void onCubeTitleClicked() {
        if (!TextUtils.isEmpty(cubeSubtitleEdit.getText())) {
            cubeSubtitle.setText(cubeSubtitleEdit.getText());
        }

        if (cubeSubtitleEdit.isShown()) {
            cubeSubtitleEdit.setVisibility(View.GONE);
            cubeSubtitle.setVisibility(View.VISIBLE);
        }

        cubeTitle.setVisibility(View.GONE);
        cubeTitleEdit.setVisibility(View.VISIBLE);
        cubeTitleEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    /**
     * Mirror of onCubeTitleClicked with the roles of title and subtitle swapped.
     */
    @OnClick(R.id.cubeSubTitle)
    void onCubeSubtitleClicked() {
        if (!TextUtils.isEmpty(cubeTitleEdit.getText())) {
            cubeTitle.setText(cubeTitleEdit.getText());
        }

        if (cubeTitleEdit.isShown()) {
            cubeTitleEdit.setVisibility(View.GONE);
            cubeTitle.setVisibility(View.VISIBLE);
        }

        cubeSubtitle.setVisibility(View.GONE);
        cubeSubtitleEdit.setVisibility(View.VISIBLE);
        cubeSubtitleEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    @OnClick(R.id.cancelBtn)
    void onCancelOptionsButtonClicked() {

        if (mListener != null) {
            mListener.onCancelClicked();
        }
    }

    @OnClick(R.id.saveBtn)
    void onSaveOptionsButtonClicked() {
        // Categories, tags and privacy are written into cube before the title check, so a save
        // rejected for an empty title still leaves these changes on the cube object.
        this.cube.category_ids.clear();
        this.cube.category_ids.addAll(mAdapter.getCubeCats());

        cube.tag_list.clear();
        cube.tag_list.addAll(cubeTags);

        // Reads the check state again, so privacy_level matches the check even if onCheckedChanged
        // never ran.
        if(categoryCheck.isChecked()){
            cube.privacy_level = 0;
        } else {
            cube.privacy_level = 3;
        }

        CharSequence titleChars = cubeTitleEdit.getText();

        if (titleChars == null) {
            Toast.makeText(getContext(),R.string.error_titulo_vacio, Toast.LENGTH_LONG).show();
        } else {
            // The title is trimmed: "  Pasta " is saved as "Pasta", and a title of only spaces is
            // rejected with the empty-title toast.
            String cubTitle = titleChars.toString().trim();

            if (TextUtils.isEmpty(cubTitle)) {
                Toast.makeText(getContext(), R.string.error_titulo_vacio, Toast.LENGTH_LONG).show();
            } else {
                Activity act = getActivity();

                if (act != null) {
                    View focusedView = act.getCurrentFocus();
                    if (focusedView != null) {
                        hideKeyboard(focusedView);
                    }
                }

                if(!cubTitle.equals(cube.name)){
                    cube.name = cubTitle;
                }

                // The description is not trimmed, and an empty editor keeps the cube's existing
                // description rather than clearing it.
                String cubeDesc = cubeSubtitleEdit.getText().toString();

                if(!TextUtils.isEmpty(cubeDesc)){
                    cube.description = cubeDesc;
                }

                // The listener receives the same Cube instance this fragment edited.
                if (mListener != null) {
                    mListener.onSaveCubeClicked(cube);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields; views and handlers are bound again in the next onCreateView.
        unbinder.unbind();
    }

    /**
     * The handler flips the check itself and keeps privacy_level in step: checked means 0,
     * unchecked means 3.
     */
    @OnClick(R.id.categoryCheck)
    void onCheckedChanged(){
        if(categoryCheck.isChecked()){
            cube.privacy_level = 3;
            categoryCheck.setChecked(false);
        } else {
            cube.privacy_level = 0;
            categoryCheck.setChecked(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement OnOptionsInteractionListener throws at once.
        if (context instanceof OnOptionsInteractionListener) {
            mListener = (OnOptionsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here is why every callback checks mListener for null.
        mListener = null;
    }

    /**
     * Callbacks to the host activity for the save, delete and cancel buttons; save passes the
     * edited Cube.
     */
    public interface OnOptionsInteractionListener {

        void onSaveCubeClicked(Cube cube);
        void onDeleteCubeClicked();
        void onCancelClicked();
    }
}
