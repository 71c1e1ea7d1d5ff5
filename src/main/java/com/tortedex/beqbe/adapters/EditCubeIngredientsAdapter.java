/*
 * Feeds a RecyclerView that edits one cube. Row 0 is an editable header, and the remaining rows
 * are text, video, image, audio or related-items ingredients. getItemViewType maps each
 * ingredient's kind to a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder registers the row's swipe layout with a ViewBinderHelper before filling the
 * row. Holders read mIngreds by adapter position and report taps, deletions and blocked edits to
 * an OnitemClickedListener. Drag moves reorder mIngreds through onItemMove and then renumber the
 * gap and position fields, while the title and subtitle typed in the header are kept in the
 * adapter for the caller to read.
 */
package com.tortedex.beqbe.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SimpleWaveformView;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;
import com.tortedex.beqbe.customviews.ViewBinderHelper;
import com.tortedex.beqbe.listener.ItemTouchHelperAdapter;
import com.tortedex.beqbe.model.CheapSoundFile;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.GalleryItem;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.ListingItems;
import com.tortedex.beqbe.utils.GlideCustomTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditCubeIngredientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Holds the same Ingredient objects as cube.ingredients, but in a separate list. Reordering
     * and removal here do not change the cube's own list.
     */
    private ArrayList<Ingredient> mIngreds = new ArrayList<>();
    /**
     * Source of the galleries and listings read when binding image and related rows.
     */
    private final Cube cube;
    /**
     * Receives row clicks, deletions, blocked edits, order changes and header image requests.
     */
    private final OnitemClickedListener mListener;
    private final ViewBinderHelper binderHelper;
    private final RequestOptions options;
    /**
     * The header EditText that most recently gained focus. It keeps pointing there after focus
     * leaves, and stays null until one of them is focused.
     */
    private EditText focusedEdit;
    /**
     * Mirrors the header subtitle EditText: its TextWatcher writes here on every change, including
     * when bind sets the text from the ingredient. It stays null until one of those happens.
     */
    private String subTitle;
    private String title;
    /**
     * width and profId are only passed on to each nested CubeGridAdapter in related rows.
     */
    private final int width;
    private final int profId;

    public EditCubeIngredientsAdapter(Cube cube, OnitemClickedListener listener, int width, int profId) {
        this.binderHelper = new ViewBinderHelper();
        this.mListener = listener;
        mIngreds.addAll(cube.ingredients);
        this.cube = cube;
        // Every Glide load in this adapter uses these options: automatic disk caching, with
        // default_picture shown both while loading and on failure.
        this.options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
        this.width = width;
        this.profId = profId;
    }

    /**
     * Replaces the rows with ingredients. When the new list doesn't start with a header, the
     * current row 0 is kept in front, so old [header, a, b] plus new [c] gives [header, c]. The
     * new list must not be empty, since its first element is read. The old list must not be empty
     * either when that element isn't a header.
     */
    public void updateItems(List<Ingredient> ingredients) {
        Ingredient auxHeader = null;
        if (!("header".equals(ingredients.get(0).kind)))
            auxHeader = mIngreds.get(0);
        mIngreds.clear();
        if (auxHeader != null)
            mIngreds.add(auxHeader);
        mIngreds.addAll(ingredients);
        notifyDataSetChanged();
    }

    /**
     * Appends after the last row and notifies only that slot; with 4 rows before the call, the new
     * one lands at index 4.
     */
    public void insertItem(Ingredient ingred) {
        mIngreds.add(ingred);
        notifyItemInserted(mIngreds.size() -1);
    }

    /**
     * Removes the first equal object and notifies at adapterPos. The caller must pass the index
     * that object held, or the list and the view go out of step.
     */
    public void removeItem(Ingredient ingredientAux, int adapterPos) {
        mIngreds.remove(ingredientAux);
        notifyItemRemoved(adapterPos);
    }

    /**
     * Assumes row 0 is the header. Its filePath is checked first in EditCubeHeaderViewHolder.bind,
     * so the new picture shows when row 0 rebinds.
     */
    public void updateCubeImage(String filePath) {
        mIngreds.get(0).filePath = filePath;
        notifyItemChanged(0);
    }

    /**
     * Returns whichever header field last gained focus, or null if neither has; that field may be
     * hidden by now.
     */
    public EditText getFocusedEdit() {
        return this.focusedEdit;
    }

    public String getSubtitle() {
        return this.subTitle;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Each number from getItemViewType selects a layout and a holder, and 4 gives the audio
        // row. getItemViewType returns only 0 to 5, so the default branch is not reached from this
        // adapter.
        switch(viewType) {
            case 5:
                viewHolder = new RelatedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient_related, parent, false));
                break;
            case 3:
                viewHolder = new IngImgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient, parent, false));
                break;
            case 2:
                viewHolder = new IngVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient_video, parent, false));
                break;
            case 1:
                viewHolder =  new IngTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient_text, parent, false));
                break;
            case 0:
                viewHolder = new EditCubeHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_header, parent, false));
                break;
            case 4:
                viewHolder =  new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient_audio, parent, false));
                break;
            default:
                viewHolder =  new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_cube_ingredient, parent, false));
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every row except the header registers its swipe layout with binderHelper before the
        // holder fills its views.
        Ingredient ing = mIngreds.get(position);

        if (holder instanceof MyViewHolder){
            // The key is String.valueOf(ing.hashCode()), so two ingredients with equal hash codes
            // share one key.
            this.binderHelper.bind(((MyViewHolder) holder).swipeLayout, String.valueOf(ing.hashCode()));
            ((MyViewHolder) holder).bind(ing);
        }
        else if (holder instanceof EditCubeHeaderViewHolder) {
            ((EditCubeHeaderViewHolder) holder).bind(ing);
        }
        else if (holder instanceof IngTextViewHolder) {
            this.binderHelper.bind(((IngTextViewHolder) holder).swipeLayout, String.valueOf(ing.hashCode()));
            ((IngTextViewHolder) holder).bind(ing);
        }
        else if (holder instanceof IngVideoViewHolder) {
            this.binderHelper.bind(((IngVideoViewHolder) holder).swipeLayout, String.valueOf(ing.hashCode()));
            ((IngVideoViewHolder) holder).bind(ing);
        }
        else if (holder instanceof IngImgViewHolder) {
            this.binderHelper.bind(((IngImgViewHolder) holder).swipeLayout, String.valueOf(ing.hashCode()));
            ((IngImgViewHolder) holder).bind(ing);
        }
        else if (holder instanceof RelatedViewHolder) {
            this.binderHelper.bind(((RelatedViewHolder) holder).swipeLayout, String.valueOf(ing.hashCode()));
            ((RelatedViewHolder) holder).bind(ing);
        }

    }

    /**
     * True only when some gallery of the cube has this id and at least one file; it is false when
     * galleries is null. Image rows use it to decide whether a local filePath wins over the
     * gallery's picture.
     */
    private boolean elemIdExists(int element_id) {

        if (cube.galleries != null)
            for(GalleryItem gal: cube.galleries)
                if (gal.gallery.id == element_id && gal.gallery.file_names.size() > 0)
                    return true;

        return false;

    }

    @Override
    public int getItemViewType(int position) {

        Ingredient ing = mIngreds.get(position);

        // The header is 0, text 1, video 2, carousel 3 and related-qubes 5; any other kind, null
        // included, gives 4, the audio row. A null kind is handled because each test calls equals
        // on the string literal.
        return "header".equals(ing.kind) ? 0
                : "text".equals(ing.kind) ? 1
                : "video".equals(ing.kind) ? 2
                : "carousel".equals(ing.kind) ? 3
                : "related-qubes".equals(ing.kind) ? 5
                : 4;

    }

    @Override
    public int getItemCount() {
        return mIngreds.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Returns false without touching the list when either index is 0; otherwise it moves the
        // item, renumbers and returns true.
        boolean status = false;

        // the header at position 0 can't be moved
        if (fromPosition != 0 && toPosition != 0) {

            if (fromPosition < toPosition) {
                // Adjacent swaps slide the item one step at a time so the rows in between keep
                // their order: moving 1 to 3 turns [h,a,b,c] into [h,b,c,a].
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mIngreds, i, i + 1);
                }
            } else {
                // The mirror case: moving 3 to 1 turns [h,a,b,c] into [h,c,a,b].
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mIngreds, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
            // Runs on every accepted onItemMove call, so onOrderChanged fires once per call.
            rearrangePositions(toPosition);
            status = true;


        }

        return status;

    }

    /**
     * Gives the moved item the gap of the item just above it. It then numbers position 0, 1, 2 and
     * so on across every non-header row with that gap, in list order. Dropping at index 1 is the
     * exception: it forces gap 1 and position 0 and numbers the other gap-1 rows from 1.
     */
    private void rearrangePositions(int toPosition) {
        Ingredient toAux = mIngreds.get(toPosition);
        int posAux = 0;
        // Index 1 has only the header above it, so there is no neighbour's gap to copy, and the
        // moved item becomes the first of gap 1.
        if (toPosition == 1) {
            toAux.gap = 1;
            toAux.position = 0;
            posAux = 1;
            // Starts at 2 because index 1 already holds position 0. If gap-1 rows sit at indexes
            // 1, 3 and 4, they end with positions 0, 1 and 2.
            for (int i = 2; i < mIngreds.size(); i++) {
                if (mIngreds.get(i).gap == 1) {
                    mIngreds.get(i).position = posAux;
                    posAux++;
                }
            }
        }
        else {
            // If gaps read [_,1,2,x] and the item is dropped at index 3, x becomes 2. Indexes 2
            // and 3 then get positions 0 and 1, and rows with other gaps keep their positions.
            Ingredient preAux = mIngreds.get(toPosition -1);
            toAux.gap = preAux.gap;
            for (int i = 1; i < mIngreds.size(); i++) {
                if (mIngreds.get(i).gap == toAux.gap) {
                    mIngreds.get(i).position = posAux;
                    posAux++;
                }
            }
        }
        // Called only after gap and position are rewritten, so the listener reads the final
        // values.
        if (mListener != null) {
            mListener.onOrderChanged();
        }
    }

    /**
     * Swipe-to-dismiss does nothing here; deletion goes through each row's delete_layout click
     * instead.
     */
    @Override
    public void onItemDismiss(int position) {}

    /**
     * Returns the live list, not a copy; changes made through it don't trigger the adapter's
     * notifications.
     */
    public ArrayList<Ingredient> getAdapterItems() {
        return this.mIngreds;
    }

    /**
     * Row 0 shows the cube picture, plus a title and a subtitle that each switch between a
     * TextView and an EditText when tapped.
     */
    class EditCubeHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cubeImage)
        AppCompatImageView cubeImage;

        @BindView(R.id.cubeTitle)
        TextView cubeTitle;

        @BindView(R.id.cubeTitleEdit)
        EditText cubeTitleEdit;

        @BindView(R.id.cubeSubTitle)
        TextView cubeSubtitle;

        @BindView(R.id.cubeSubTitleEdit)
        EditText cubeSubtitleEdit;

        /**
         * The focus and text listeners are attached once per holder, so rebinding doesn't stack
         * them. They write to the adapter's shared focusedEdit, title and subTitle.
         */
        private EditCubeHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            cubeTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus is recorded; losing it leaves focusedEdit unchanged.
                    if (hasFocus)
                        focusedEdit = cubeTitleEdit;
                }
            });

            cubeSubtitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        focusedEdit = cubeSubtitleEdit;
                }
            });

            cubeTitleEdit.addTextChangedListener(new EditTextListener(R.id.cubeTitleEdit));
            cubeSubtitleEdit.addTextChangedListener(new EditTextListener(R.id.cubeSubTitleEdit));

        }

        /**
         * One watcher class serves both EditTexts, and viewId decides which adapter field a change
         * is copied into.
         */
        private class EditTextListener implements TextWatcher {

            private final int viewId;

            public EditTextListener(int viewId) {
                this.viewId = viewId;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            /**
             * Fires on every change, including setText from bind, so title and subTitle track the
             * fields without waiting for focus to leave.
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch(this.viewId) {
                    case R.id.cubeTitleEdit:
                        EditCubeIngredientsAdapter.this.title = s.toString();
                        break;
                    case R.id.cubeSubTitleEdit:
                        EditCubeIngredientsAdapter.this.subTitle = s.toString();
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        }

        /**
         * Opens the title for editing. If the subtitle editor is showing, it is closed after its
         * typed text is copied into its TextView. Empty typed text leaves that TextView as it was.
         */
        @OnClick(R.id.cubeTitle)
        void onCubeTitleClicked() {
            if (!TextUtils.isEmpty(cubeSubtitleEdit.getText()))
                cubeSubtitle.setText(cubeSubtitleEdit.getText());
            if (cubeSubtitleEdit.isShown()) {
                cubeSubtitleEdit.setVisibility(View.GONE);
                cubeSubtitle.setVisibility(View.VISIBLE);
            }
            cubeTitle.setVisibility(View.GONE);
            cubeTitleEdit.setVisibility(View.VISIBLE);
            // Focus comes before the keyboard request so the soft input targets this field.
            cubeTitleEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)cubeTitleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput switches the keyboard's state, so if the keyboard is already up
                // this call may hide it instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
            // Posted to the view's queue so the caret moves to the end after the pending work from
            // the visibility change and focus request.
            cubeTitleEdit.post(new Runnable() {
                @Override
                public void run() {
                    cubeTitleEdit.setSelection(cubeTitleEdit.getText().length());
                }
            });
        }

        /**
         * Only tells the listener; nothing changes in the row until the adapter is updated, as
         * updateCubeImage does.
         */
        @OnClick({R.id.selectCubeImageTitle, R.id.selectCubeImage})
        void onSelectCubeImageClicked() {
           if (mListener != null) {
               mListener.onHeaderImageChangeClicked();
           }
        }

        /**
         * Mirror of onCubeTitleClicked with the roles of title and subtitle swapped.
         */
        @OnClick(R.id.cubeSubTitle)
        void onCubeSubtitleClicked() {
            if (!TextUtils.isEmpty(cubeTitleEdit.getText()))
                cubeTitle.setText(cubeTitleEdit.getText());
            if (cubeTitleEdit.isShown()) {
                cubeTitleEdit.setVisibility(View.GONE);
                cubeTitle.setVisibility(View.VISIBLE);
            }
            cubeSubtitle.setVisibility(View.GONE);
            cubeSubtitleEdit.setVisibility(View.VISIBLE);
            cubeSubtitleEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)cubeSubtitleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
            cubeSubtitleEdit.post(new Runnable() {
                @Override
                public void run() {
                    cubeSubtitleEdit.setSelection(cubeSubtitleEdit.getText().length());
                }
            });
        }

        /**
         * Picks the image source in this order: the ingredient's own filePath, then the asset's
         * filePath, then the asset's max-size URL when a thumb URL exists. With none of these, no
         * load is started.
         */
        public void bind(final Ingredient ing) {

            if (!TextUtils.isEmpty(ing.filePath)) {
                Glide.with(itemView.getContext())
                        .load(ing.filePath)
                        .apply(options)
                        .into(cubeImage);
            }
            else if (ing.asset != null) {
                if (!TextUtils.isEmpty(ing.asset.filePath)) {
                    Glide.with(itemView.getContext())
                            .load(ing.asset.filePath)
                            .apply(options)
                            .into(cubeImage);
                } else if (!TextUtils.isEmpty(ing.asset.getThumbUrl())) {
                    Glide.with(itemView.getContext())
                            .load(ing.asset.getMaxUrl())
                            .apply(options)
                            .into(cubeImage);
                }
            }

            // Setting the EditTexts also fires their watchers, which copies this text into the
            // adapter's title and subTitle. An empty value leaves the earlier text in place.
            if (!TextUtils.isEmpty(ing.text)) {
                cubeSubtitle.setText(ing.text);
                cubeSubtitleEdit.setText(ing.text);
            }
            if (!TextUtils.isEmpty(ing.title)) {
                cubeTitle.setText(ing.title);
                cubeTitleEdit.setText(ing.title);
            }

        }
    }


    /**
     * Audio ingredient row: a title, a waveform drawn from the downloaded sound file, and a
     * spinner shown until the waveform is ready.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ingredientTitle)
        TextView ingredientTitle;

        @BindView(R.id.cubeIngAudio)
        SimpleWaveformView cubeIngAudio;

        @BindView(R.id.loadingAudio)
        ProgressBar loadingAudio;

        @BindView(R.id.swipe_layout)
        SwipeRevealLayout swipeLayout;

        /**
         * The Glide target of the current load. Callbacks compare themselves with it, so a load
         * finishing from an earlier bind can't paint over a recycled row.
         */
        private GlideCustomTarget audioTarget;

        private MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
        @OnClick(R.id.delete_layout)
        void onIngDeleted() {
            // NO_POSITION means the row has no current adapter position, so the tap is ignored. A
            // non-new ingredient with id 0 is refused through ingCantBeDeleted; any other goes to
            // onItemDeleted.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeDeleted(ing, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemDeleted(ing, position);

        }

        @OnClick({R.id.ingredientTitle, R.id.cubeIngAudio})
        void onIngImageClicked() {
            // Same rule as delete: a non-new ingredient with id 0 goes to ingCantBeModified with
            // no gallery; otherwise it goes to onItemClicked.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeModified(ing, null, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemClicked(ing, position);
        }

        /**
         * Each bind shows the spinner, cancels the previous audio load, and starts a new one. It
         * loads the local file if filePath is set, or else the location derived from text. If
         * neither is set, the spinner stays and no waveform is drawn.
         */
        public void bind(final Ingredient ing) {


            if (!TextUtils.isEmpty(ing.title)) {
                ingredientTitle.setText(ing.title);
            }

            loadingAudio.setVisibility(View.VISIBLE);
            // Clearing and nulling audioTarget before the new load starts makes the identity check
            // in onFileSaved reject any late result meant for the old ingredient.
            Glide.with(itemView.getContext()).clear(audioTarget);
            audioTarget = null;

            if (!TextUtils.isEmpty(ing.filePath)) {

                // downloadOnly fetches the file itself rather than a decoded image; the target's
                // onFileSaved later receives a CheapSoundFile.
                Glide.with(itemView.getContext())
                        .downloadOnly()
                        .load(new File(ing.filePath))
                        .apply(options)
                        .into(audioTarget = new GlideCustomTarget() {

                            @Override
                            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                super.onResourceReady(resource, transition);
                            }

                            @Override
                            public void onFileSaved(CheapSoundFile soundFile) {
                                super.onFileSaved(soundFile);
                                // Only the target of the current bind may paint; one left over
                                // from a recycled row is ignored.
                                if (this == audioTarget)
                                    paintAudio(soundFile);
                            }

                        });

            }
            else if (!TextUtils.isEmpty(ing.text)) {
                // With no local file, text is passed to getOriginalUrl to get the location Glide
                // downloads from.
                Glide.with(itemView.getContext())
                        .downloadOnly()
                        .load(ing.getOriginalUrl(ing.text))
                        .apply(options)
                        .into(audioTarget = new GlideCustomTarget() {

                            @Override
                            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                super.onResourceReady(resource, transition);
                            }

                            @Override
                            public void onFileSaved(CheapSoundFile soundFile) {
                                super.onFileSaved(soundFile);
                                if (this == audioTarget)
                                    paintAudio(soundFile);
                            }

                        });
            }

        }

        /**
         * Posts to the main looper so the view changes run on the UI thread, whichever thread
         * calls onFileSaved.
         */
        private void paintAudio(final CheapSoundFile soundFile) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cubeIngAudio.setAudioFile(soundFile);
                    loadingAudio.setVisibility(View.GONE);
                }
            });

        }

    }


    /**
     * Carousel row: a thumbnail and a title, with the picture coming from a local file or from the
     * first file of the matching gallery.
     */
    class IngImgViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cubeIngImg)
        AppCompatImageView thumb;

        @BindView(R.id.swipe_layout)
        SwipeRevealLayout swipeLayout;

        @BindView(R.id.ingredientTitle)
        TextView ingredientTitle;

        private IngImgViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Looks for the gallery with this ingredient's element_id and at least one file. A gallery
         * with more than one file ends the handler with galleryCantBeModified; one with exactly
         * one file is passed along. After that the usual rule applies: non-new with id 0 goes to
         * ingCantBeModified, else onItemClicked, both with that gallery or null.
         */
        @OnClick({R.id.cubeIngImg, R.id.ingredientTitle})
        void onIngImageClicked() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            Gallery galAux = null;
            if (cube.galleries != null) {
                for (GalleryItem g : cube.galleries) {
                    if (g.gallery.id == ing.element_id && g.gallery.file_names.size() > 0) {
                        // A gallery with 3 file names, for example, returns here, so neither
                        // ingCantBeModified nor onItemClicked is called.
                        if (g.gallery.file_names.size() > 1) {
                            EditCubeIngredientsAdapter.this.mListener.galleryCantBeModified();
                            return;
                        }
                        galAux = g.gallery;
                        break;
                    }
                }
            }
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeModified(ing, galAux, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemClicked(ing, galAux, position);
        }

        @OnClick(R.id.delete_layout)
        void onIngDeleted() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeDeleted(ing, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemDeleted(ing, position);
        }

        /**
         * Uses a local filePath when updateMedia is set, or when no non-empty gallery matches
         * element_id. Otherwise it loads the original URL of the matching gallery's first file.
         * The view is reset to default_picture only when galleries is null and filePath doesn't
         * qualify.
         */
        public void bind(final Ingredient ing) {


            if (!TextUtils.isEmpty(ing.title)) {
                ingredientTitle.setText(ing.title);
            }

            // Both conditions need filePath. With filePath set, updateMedia false and a matching
            // gallery that has files, control falls through to the gallery branch.
            if ((!TextUtils.isEmpty(ing.filePath) && ing.updateMedia) ||
                    (!TextUtils.isEmpty(ing.filePath) && !elemIdExists(ing.element_id))) {

                Glide.with(itemView.getContext())
                        .load(ing.filePath)
                        .apply(options)
                        .into(thumb);

            }
            else if (cube.galleries != null) {
                for (GalleryItem g : cube.galleries) {
                    if (g.gallery.id == ing.element_id && g.gallery.file_names.size() > 0) {
                        Glide.with(itemView.getContext())
                                .load(g.gallery.file_names.get(0).getOriginalUrl())
                                .apply(options)
                                .into(thumb);
                        // Stops at the first match, the same gallery that elemIdExists and the
                        // click handler find.
                        break;
                    }
                }
            }
            else  {
                // Clearing cancels any pending load into this recycled view before the default
                // picture is set, so a late result can't replace it.
                Glide.with(itemView.getContext()).clear(thumb);
                thumb.setImageResource(R.drawable.default_picture);
            }

        }
    }


    /**
     * Video row: a thumbnail loaded from the local file, or from getOriginalUrl(text), with the
     * default picture when neither is set.
     */
    class IngVideoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cubeIngImg)
        AppCompatImageView thumb;

        @BindView(R.id.swipe_layout)
        SwipeRevealLayout swipeLayout;

        @BindView(R.id.ingredientTitle)
        TextView ingredientTitle;

        private IngVideoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Editing goes to onItemClicked without a gallery; the same non-new, id 0 rule blocks it.
         */
        @OnClick({R.id.cubeIngImg, R.id.ingredientTitle})
        void onIngImageClicked() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeModified(ing, null, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemClicked(ing, position);
        }

        @OnClick(R.id.delete_layout)
        void onIngDeleted() {
            // Same delete rule as the other rows: a non-new ingredient with id 0 is refused.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeDeleted(ing, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemDeleted(ing, position);
        }

        public void bind(final Ingredient ing) {
            if (!TextUtils.isEmpty(ing.title)) {
                ingredientTitle.setText(ing.title);
            }

            if (!TextUtils.isEmpty(ing.filePath)) {

                Glide.with(itemView.getContext())
                        .load(ing.filePath)
                        .apply(options)
                        .into(thumb);

            }
            else if (!TextUtils.isEmpty(ing.text)) {
                Glide.with(itemView.getContext())
                        .load(ing.getOriginalUrl(ing.text))
                        .apply(options)
                        .into(thumb);
            }
            else  {
                // Clears any load still pending for a previous ingredient in this recycled view so
                // it can't overwrite the default picture.
                Glide.with(itemView.getContext()).clear(thumb);
                thumb.setImageResource(R.drawable.default_picture);
            }

        }
    }


    /**
     * Text row: a plain title and HTML content with clickable links.
     */
    class IngTextViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.swipe_layout)
        SwipeRevealLayout swipeLayout;

        @BindView(R.id.ingredientTitle)
        TextView ingredientTitle;

        @BindView(R.id.ingredientContent)
        TextView ingredientContent;

        private IngTextViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.delete_layout)
        void onIngDeleted() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeDeleted(ing, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemDeleted(ing, position);
        }

        /**
         * Taps on the container, the title or the content all lead here.
         */
        @OnClick({R.id.ingTextParent, R.id.ingredientTitle, R.id.ingredientContent})
        void onIngImageClicked() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeModified(ing, null, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemClicked(ing, position);
        }

        /**
         * Both views are set to an empty string when their value is empty, so a recycled row never
         * shows an older ingredient's text.
         */
        public void bind(final Ingredient ing) {

            if (!TextUtils.isEmpty(ing.title)) {
                ingredientTitle.setText(ing.title);
            }
            else {
                ingredientTitle.setText("");
            }

            if (!TextUtils.isEmpty(ing.text)) {
                // From API 24 fromHtml takes a mode flag; FROM_HTML_MODE_LEGACY keeps the parsing
                // of the single-argument call below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ingredientContent.setText(Html.fromHtml(ing.text, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ingredientContent.setText(Html.fromHtml(ing.text));
                }
                // Makes the links in the parsed HTML respond to taps.
                ingredientContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else {
                ingredientContent.setText("");
            }

        }
    }


    /**
     * Related-items row: a title, plus a three-column grid of the qubes attached to the listing
     * whose id matches element_id.
     */
    class  RelatedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.swipe_layout)
        SwipeRevealLayout swipeLayout;

        @BindView(R.id.ingredientTitle)
        TextView ingredientTitle;

        @BindView(R.id.recycler_view)
        RecyclerView recycler;

        private RelatedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.delete_layout)
        void onIngDeleted() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Ingredient ing = mIngreds.get(position);
            if (!ing.isNew && ing.id == 0)
                EditCubeIngredientsAdapter.this.mListener.ingCantBeDeleted(ing, position);
            else
                EditCubeIngredientsAdapter.this.mListener.onItemDeleted(ing, position);
        }

        /**
         * Builds a fresh Cubes list and CubeGridAdapter on every bind. The list takes
         * attached_qube from each entry of the first listing with a matching id; with no match the
         * grid is empty.
         */
        public void bind(final Ingredient ing) {
            if (!TextUtils.isEmpty(ing.title)) {
                ingredientTitle.setText(ing.title);
            }
            Cubes qubes = new Cubes();
            for (ListingItems list: cube.listings) {
                if (list.listing.id == ing.element_id) {
                    for (int i = 0; i < list.listing.qubes.size(); i++) {
                        qubes.add(list.listing.qubes.get(i).attached_qube);
                    }
                    break;
                }
            }
            CubeGridAdapter adapter = new CubeGridAdapter(qubes, width, profId);
            // A new 3-span GridLayoutManager is set on each bind, replacing the one left by a
            // previous bind of this recycled view.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(recycler.getContext(), 3);
            recycler.setLayoutManager(mLayoutManager);
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(adapter);
        }
    }


    /**
     * Callbacks the host implements for row taps, deletions, blocked edits, reordering and header
     * image requests.
     */
    public interface OnitemClickedListener {

        /**
         * Called for ingredients that are not new and have id 0. Image rows pass the single-file
         * gallery they found or null; other rows pass null.
         */
        void ingCantBeModified(Ingredient ing, Gallery gallery, int position);

        void ingCantBeDeleted(Ingredient ing, int position);

        void onItemDeleted(Ingredient ing, int position);

        /**
         * Image rows use this overload, passing the single-file gallery or null; text, video and
         * audio rows use the two-argument one.
         */
        void onItemClicked(Ingredient ing, Gallery gallery, int position);

        void onItemClicked(Ingredient ing, int position);

        /**
         * Fired after each accepted move, once gap and position have been rewritten.
         */
        void onOrderChanged();

        void onHeaderImageChangeClicked();

        /**
         * Image rows call this instead of any edit callback when the matching gallery has more
         * than one file.
         */
        void galleryCantBeModified();
    }

}
