/*
 * Lets the user edit a stored cube, meaning its header (name, description, thumbnail) and its
 * ordered list of ingredients, shown in a drag-to-reorder RecyclerView. Ingredient edits,
 * deletions, additions and the cover image are done in child activities whose results come back
 * through onActivityResult and are merged into the shared ingredient list and the adapter. The
 * activity field ingredientAux and the position field editingPosition carry the tapped ingredient
 * and its row from the click handlers into onActivityResult. Saving renumbers positions per gap
 * and hands the cube and the pending deletions to CubeActionsIntentService. While resumed, a local
 * broadcast receiver takes the uploaded cube back from that service and stores it.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.EditCubeIngredientsAdapter;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.listener.SimpleItemTouchHelperCallback;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.CubeViewIng;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.services.CubeActionsIntentService;
import com.tortedex.beqbe.utils.Constants;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class EditCubeActivity extends ProgressDialogActivity implements EditCubeIngredientsAdapter.OnitemClickedListener{

    /**
     * Request code for the cover-image picker; ingredient editors instead use their type number (1
     * to 4) as request code, so none of them collide with these two.
     */
    private static final int GET_CUBE_IMAGE = 6666;
    private static final int REQUEST_NEW_INGREDIENT = 7777;
    /**
     * Owns the rows shown on screen; the save step reads the final order and the title and
     * subtitle back from it, not from the ingredients list.
     */
    private EditCubeIngredientsAdapter mAdapter;
    @BindView(R.id.cubeRecyclerView)
    RecyclerView recyclerView;
    private Cube cube = new Cube();
    private BroadcastReceiver mBcastReceiver;
    /**
     * The ingredient tapped for editing, kept until its editor returns a result.
     */
    private Ingredient ingredientAux;
    /**
     * First gallery asset of a tapped carousel, reattached to the ingredient if its editor returns
     * a new file.
     */
    private Asset assetAux;
    /**
     * Adapter row of the tapped ingredient, used to delete it or to swap the edited copy back in.
     */
    private int editingPosition;
    /**
     * After setCube this is the same list object as cube.ingredients, with the header row at index
     * 0.
     */
    final ArrayList<Ingredient> ingredients = new ArrayList<>();
    /**
     * Ingredients removed during this session; they are only sent to the service on save.
     */
    final ArrayList<Ingredient> ingrsToDel = new ArrayList<>();
    /**
     * Set by the touch helper after any drag, so that save flags every ingredient's position for
     * updating.
     */
    private boolean mOrderChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cube);
        ButterKnife.bind(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // An id of 0 means no id was passed; the cube is then not looked up.
            int cubeId = b.getInt("com.tortedex.beqbe.CUBE_ID", 0);
            if (cubeId != 0) {
                cube = MyCubesController.getInstance(this).getCubeById(cubeId);
            }
            // Because cube starts as a new Cube, the serialized extra is read only when an id
            // lookup ran and returned null.
            if (cube == null && b.getSerializable("com.tortedex.beqbe.CUBE")!=null) {
                cube = (Cube) b.getSerializable("com.tortedex.beqbe.CUBE");
            }
        }
        setCube();
        // Profile id 0 is the default when no profile is stored; it is handed to the adapter
        // unchanged.
        SharedPreferences sharedPref = getSharedPreferences("MyApp_Settings",0);
        int profId = sharedPref.getInt("profile_id", 0);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        // Cells are a third of the screen width less 7.5 dp in pixels; for example a 1080 px wide
        // display gives a 360 px column before that margin is taken off.
        final int colWidth = width/3;
        final int cellWidht = colWidth-Util.dpToPx(7.5);
        mAdapter = new EditCubeIngredientsAdapter(cube, this, cellWidht, profId);
        // Lets rows be dragged and swiped; the callback forwards these moves to the adapter, which
        // reports back through onOrderChanged and onItemDeleted.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Receives the service result after an upload; the progress dialog is hidden for any
        // broadcast, but the cube is replaced and stored only when no error flag is set.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideProgressDialog();
                if ("com.tortedex.beqbe.services.action.ING_UPLOADED".equals(intent.getAction())&& !intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                    Cube cubeAux = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                    if (cubeAux != null) {
                        cube = cubeAux;
                        if (!cubeAux.ingredients.equals(cube.ingredients)) {
                            mAdapter.updateItems(cubeAux.ingredients);
                        }
                        // Persists the cube returned by the service so a later reload by id sees
                        // server-side data.
                        MyCubesController.getInstance(EditCubeActivity.this).updateCube(cube);
                    }
                }
            }
        };
    }

    /**
     * Builds the header row from the cube's name, description and thumbnail, and copies every
     * non-header, non-subtitle ingredient into the ingredients list. Each copied ingredient is
     * marked not new and has its current position saved as positionOld, so later edits can be told
     * apart from new items.
     */
    private void setCube() {
        Ingredient ingAux = new Ingredient();
        ingAux.kind = "header";
        if (cube != null) {
            if (!TextUtils.isEmpty(cube.name)) {
                ingAux.title = cube.name;
            }
            if (!TextUtils.isEmpty(cube.description)) {
                ingAux.text = cube.description;
            }
            if (cube.thumbnail!=null) {
                ingAux.asset = cube.thumbnail;
            }
            if (cube.ingredients.size() >0) {
                // Iterates a copy so that writes can go to cube.ingredients by the same index
                // while the loop runs.
                ArrayList<Ingredient> ingsAux = new ArrayList<>(cube.ingredients);
                for (Ingredient ing:ingsAux) {
                    if (!"subtitle".equals(ing.kind) && !"header".equals(ing.kind)) {
                        cube.ingredients.get(ingsAux.indexOf(ing)).isNew = false;
                        cube.ingredients.get(ingsAux.indexOf(ing)).positionOld = ing.position;
                        // Local mp4 videos keep their path in videoPath, and filePath is pointed
                        // at a JPEG frame taken from the video and saved in the app's files
                        // directory, so the row can show a still image.
                        if (Constants.ING_TYPE_VIDEO.equals(ing.kind)&&!TextUtils.isEmpty(ing.filePath)&&ing.filePath.endsWith(".mp4")) {
                            cube.ingredients.get(ingsAux.indexOf(ing)).videoPath = ing.filePath;
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(ing.filePath, 1);
                            String fileName = getFilesDir().getPath() + File.separator + System.currentTimeMillis()+".jpg";
                            File file = Util.saveBitmapToFile(thumb, fileName);
                            cube.ingredients.get(ingsAux.indexOf(ing)).filePath = file.getPath();
                        }
                        ingredients.add(cube.ingredients.get(ingsAux.indexOf(ing)));
                    }
                }
            }
            // From here on the cube and the activity share one list, so later changes to
            // ingredients also change cube.ingredients.
            cube.ingredients = ingredients;
        }
        // The header goes first, after the loop, so it is never marked as an old ingredient or
        // given a positionOld.
        ingredients.add(0, ingAux);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume keeps the receiver active only while the
        // screen is in front, so upload results while paused are missed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBcastReceiver);
    }

    @Override
    public void onResume () {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.ING_UPLOADED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver,
                filter);
    }

    @Override
    public void onItemClicked(Ingredient ingred, int position) {
        ingredientAux = ingred;
        editingPosition = position;
        CubeViewIng ing = new CubeViewIng();
        if (Constants.ING_TYPE_VIDEO.equals(ingred.kind)) {
            ing.type = 2;
        } else if (Constants.ING_TYPE_TEXT.equals(ingred.kind)) {
            ing.type = 4;
        } else if (Constants.ING_TYPE_AUDIO.equals(ingred.kind)) {
            ing.type = 3;
        } else {
            return;
        }
        if (!TextUtils.isEmpty(ingred.title)) {
            ing.title = ingred.title;
        }
        // Only text rows carry their body as content; for media rows the text field holds a remote
        // reference instead.
        if (ing.type==4&&!TextUtils.isEmpty(ingred.text)) {
            ing.content = ingred.text;
        }
        // A local file is opened directly; with no local file but a remote reference, the media is
        // downloaded first and the method returns without opening the editor until the download
        // ends.
        if (!TextUtils.isEmpty(ingred.filePath)) {
            ing.filePath = ingred.filePath;
            if (ing.type==2) {
                ing.videoPath = ingred.videoPath;
            }
        } else if (ing.type != 4 && !TextUtils.isEmpty(ingred.text)) {
            // Download the remote media to a local file before opening the editor
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture);
            // Glide downloads to its own cache file, which exportFile then copies into this app's
            // cache directory under a timestamped name.
            Glide.with(this)
                    .downloadOnly()
                    .load(ingred.getOriginalUrl(ingred.text))
                    .apply(options)
                    .into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    boolean isVideo = false;
                    if (ing.type == 2) {
                        isVideo = true;
                    }
                    // A failed copy returns null and the editor is simply not opened, with no
                    // message to the user.
                    File file = exportFile(resource, isVideo);
                    if (file != null) {
                        if (isVideo) {
                            // Downloaded video goes to videoPath while audio goes to filePath,
                            // matching how the editor reads each type.
                            ing.videoPath = file.getPath();
                        } else {
                            ing.filePath = file.getPath();
                        }
                        goToEditActivity(ing);
                    }
                }
            });
            return;
        } else {
            goToEditActivity(ing);
        }
    }

    @Override
    public void onItemClicked(Ingredient ingred, Gallery gal, int position) {
        ingredientAux = ingred;
        editingPosition = position;
        if (gal != null) {
            assetAux = gal.file_names.get(0);
        }
        CubeViewIng ing = new CubeViewIng();
        ing.type = 1;
        if (!TextUtils.isEmpty(ingred.title)) {
            ing.title = ingred.title;
        }
        if (!TextUtils.isEmpty(ingred.filePath)) {
            ing.filePath = ingred.filePath;
        } else {
            if (gal != null) {
                ing.filePath = gal.file_names.get(0).getOriginalUrl();
            }
        }
        goToEditActivity(ing);
    }

    /**
     * Copies a downloaded file to the cache directory as VIDEO_<timestamp>.mp4 or
     * AUDIO_<timestamp>.wav. The timestamp has one-second resolution, for example 20240101_120000.
     * Null is returned only when a stream can't be opened; a failed transfer is logged and the
     * target file is still returned.
     */
    private File exportFile(File src, boolean isVideo) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File expFile;
        if (isVideo) {
            expFile = new File(getCacheDir() + File.separator + "VIDEO_" + timeStamp + ".mp4");
        } else {
            expFile = new File(getCacheDir() + File.separator + "AUDIO_" + timeStamp + ".wav");
        }
        FileChannel outChannel, inChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(expFile).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only the input channel can be open here, since the output is opened after it; it is
            // closed so the handle is not left open.
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
        try {
            // Copies the whole source in one call, from byte 0 through its full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException x) {
            x.printStackTrace();
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                    outChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return expFile;
    }

    private void goToEditActivity(CubeViewIng ing) {
        Intent in = new Intent(this, EditIngredientActivity.class);
        in.putExtra("ingredient", ing);
        // The request code doubles as the ingredient type, which onActivityResult relies on to
        // reach its generic edit branch.
        startActivityForResult(in, ing.type);
    }

    @Override
    public void onItemDeleted(Ingredient ing, int pos) {
        // Deletion is deferred: the ingredient is queued and only leaves the screen now; the
        // server learns of it on save.
        ingrsToDel.add(ing);
        mAdapter.removeItem(ing, pos);
    }

    @Override
    public void ingCantBeModified(Ingredient ingAux, Gallery gal, int pos) {
        cube = MyCubesController.getInstance(this).getCubeById(cube.id);
        mAdapter.updateItems(cube.ingredients);
        for (Ingredient ing:cube.ingredients) {
            if (ing.hashCode()==ingAux.hashCode()&&ing.id!=0) {
                if (gal != null) {
                    onItemClicked(ing, gal, pos);
                } else {
                    onItemClicked(ing, pos);
                }
                return;
            }
        }
        Toast.makeText(this, R.string.not_modifiable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void ingCantBeDeleted(Ingredient ingAux, int pos) {
        cube = MyCubesController.getInstance(this).getCubeById(cube.id);
        mAdapter.updateItems(cube.ingredients);
        for (Ingredient ing:cube.ingredients) {
            if (ing.hashCode()==ingAux.hashCode()&&ing.id!=0) {
                onItemDeleted(ing, pos);
                return;
            }
        }
        Toast.makeText(this, R.string.not_modifiable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHeaderImageChangeClicked() {
        Intent in = new Intent (this, ChoseCubeImageActivity.class);
        startActivityForResult(in, GET_CUBE_IMAGE);
    }

    @Override
    public void onOrderChanged() {
        // Only records that a drag happened; the renumbering itself waits until save.
        mOrderChanged = true;
    }

    @Override
    public void galleryCantBeModified() {
        Toast.makeText(this, R.string.ing_carrusel_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK (for example a cancelled editor) is ignored unless it is
        // CUBE_DELETED.
        if (resultCode!= RESULT_OK) {
            // Result code CUBE_DELETED from a child screen sends the user to their creations and closes
            // this screen.
            if (resultCode==Constants.CUBE_DELETED) {
                startProfileActivityCreations();
            }
            return;
        }
        if (requestCode==REQUEST_NEW_INGREDIENT) {
            if (data.hasExtra("new_ingredient")) {
                Ingredient ing = (Ingredient) data.getSerializableExtra("new_ingredient");
                if (ing != null) {
                    // The new ingredient takes the gap of the current last row, so it joins the
                    // last group; with only the header present it takes the header's gap.
                    ing.gap = ingredients.get(ingredients.size()-1).gap;
                    ingredients.add(ing);
                    mAdapter.insertItem(ing);
                    recyclerView.scrollToPosition(ingredients.size() - 1);
                }
            } else if (data.hasExtra("update_cube")) {
                // A child screen sent back an updated cube; its ingredient list is then replaced
                // by the local non-header rows, renumbered from 1 and all flagged for update.
                cube = (Cube) data.getSerializableExtra("com.tortedex.beqbe.CUBE");
                ArrayList<Ingredient> ingsAux = new ArrayList<>();
                int i=1;
                for (Ingredient ing:ingredients) {
                    if (!"title".equals(ing.kind) && !"subtitle".equals(ing.kind)&& !"header".equals(ing.kind)) {
                        ing.update = true;
                        ing.position = i;
                        ingsAux.add(ing);
                        i++;
                    }
                }
                cube.ingredients.clear();
                cube.ingredients.addAll(ingsAux);
                ingredients.clear();
                ingredients.addAll(ingsAux);
            }
        } else if (requestCode==GET_CUBE_IMAGE) {
            String imgName;
            // A content Uri is copied into private storage so the path stays readable; if copying
            // fails the raw Uri path is used, and with no Uri the picker's image_path extra is
            // used.
            Uri uri = data.getData();
            if(uri != null) {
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
            mAdapter.updateCubeImage(asset.filePath);
        } else if (data.hasExtra("del_ing") && data.getBooleanExtra("del_ing", false)) {
            ingrsToDel.add(ingredientAux);
            mAdapter.removeItem(ingredientAux, editingPosition);
        } else {
            if (data.hasExtra("title")) {
                ingredientAux.updateTitle = true;
                ingredientAux.title = data.getStringExtra("title");
            }
            if (data.hasExtra("content")) {
                ingredientAux.text = data.getStringExtra("content");
            }
            // A new media file replaces the remote reference in text with an empty string and sets
            // updateMedia, so the upload sends the new file.
            if (data.hasExtra("filePath")) {
                if ("carousel".equals(ingredientAux.kind)) {
                    ingredientAux.asset = assetAux;
                }
                ingredientAux.text = "";
                ingredientAux.filePath = data.getStringExtra("filePath");
                ingredientAux.updateMedia = true;
            }
            if (data.hasExtra("videoPath")) {
                ingredientAux.videoPath = data.getStringExtra("videoPath");
                ingredientAux.filePath = data.getStringExtra("filePath");
                ingredientAux.text = "";
                ingredientAux.updateMedia = true;
            }
            ingredientAux.update = true;
            // Rebuilds the list with the edited ingredient at editingPosition and hands it to the
            // adapter; the ingredients list itself is not rebuilt.
            ArrayList<Ingredient> cubeViewIngsAux = new ArrayList<>();
            for (Ingredient ing:ingredients) {
                if (editingPosition==ingredients.indexOf(ing)) {
                    cubeViewIngsAux.add(ingredientAux);
                } else {
                    cubeViewIngsAux.add(ing);
                }
            }
            mAdapter.updateItems(cubeViewIngsAux);
        }
    }

    /**
     * Streams the Uri's content into a new file named by a random UUID, with the type string from
     * Util.getMimeType as its suffix; an unreadable Uri throws IOException, which the caller
     * handles.
     */
    private File getFileFromUri(Uri photoUri) throws IOException {
        InputStream pictureInputStream = getContentResolver().openInputStream(photoUri);
        File photoFile = new File(getFilesDir(), UUID.randomUUID().toString()+"."+Util.getMimeType(this, photoUri));
        photoFile.createNewFile();
        Util.writeToFile(pictureInputStream, photoFile);
        return photoFile;
    }

    private void startProfileActivityCreations() {
        // Opens the user's own profile on the creations tab and closes this editor, so back does
        // not return to a deleted cube.
        Intent in = new Intent(this, ProfileActivityMain.class);
        in.putExtra("com.tortedex.beqbe.IS_MINE", true);
        in.putExtra("go_to_creations", true);
        startActivity(in);
        finish();
    }

    @OnClick(R.id.editCubeVideoBtn)
    void switchToVideo() {
        openAddIngredientActivity(2);
    }

    /**
     * Type numbers are 1 photo, 2 video, 3 audio, 4 text and 5 for more options; only type 5 also
     * receives the whole cube.
     */
    private void openAddIngredientActivity(int i) {
        Intent in = new Intent(this, AddIngredientActivity.class);
        in.putExtra("ing_type", i);
        if (i==5) {
            in.putExtra("com.tortedex.beqbe.CUBE", cube);
        }
        startActivityForResult(in, REQUEST_NEW_INGREDIENT);
    }

    @OnClick(R.id.editCubeFotoBtn)
    void switchToFoto() {
        openAddIngredientActivity(1);
    }

    @OnClick(R.id.editCubeAudioBtn)
    void switchToAudio() {
        openAddIngredientActivity(3);
    }

    @OnClick(R.id.editCubeTextBtn)
    void switchToText() {
        openAddIngredientActivity(4);
    }

    @OnClick(R.id.editMoreOptionsBtn)
    void showCubeOptions () {
        openAddIngredientActivity(5);
    }

    @OnClick(R.id.saveEditCubeChanges)
    void saveEditedCube() {
        String titleAux = mAdapter.getTitle();
        String subTitleAux = mAdapter.getSubtitle();
        // Empty title or subtitle leaves the old name or description in place.
        if (!TextUtils.isEmpty(titleAux) && !titleAux.equals(cube.name)) {
            cube.name = titleAux;
        }
        if (!TextUtils.isEmpty(subTitleAux) && !subTitleAux.equals(cube.description)) {
            cube.description = subTitleAux;
        }
        EditText focused = mAdapter.getFocusedEdit();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
        List<Ingredient> ingsAux = new ArrayList<>();
        // Starting at -1 makes the first ingredient start a new group whenever its gap is not -1.
        // For gaps 0,0,1,1,1 the positions come out as 0,1,0,1,2.
        int gapAux = -1;
        int posAux = 0;
        for (Ingredient ing:mAdapter.getAdapterItems()) {
            // Title and subtitle rows exist only on screen and are dropped; the header row is kept
            // as is, without a position.
            if (!"title".equals(ing.kind) && !"subtitle".equals(ing.kind)) {
                if ("header".equals(ing.kind)) {
                    ingsAux.add(ing);
                } else {
                    // Positions restart at 0 for each gap
                    if (ing.gap!=gapAux) {
                        gapAux = ing.gap;
                        posAux = 0;
                    } else {
                        posAux++;
                    }
                    ing.position = posAux;
                    // After any drag every ingredient is flagged, not just the moved ones.
                    if (mOrderChanged) {
                        ing.update_position = true;
                    }
                    ingsAux.add(ing);
                }
            }
        }
        cube.ingredients.clear();
        cube.ingredients.addAll(ingsAux);

        CubeActionsIntentService.startCubeEdition(this, cube, ingrsToDel);
        Toast.makeText(getBaseContext(), R.string.aviso_procesado_segundo_plano, Toast.LENGTH_LONG).show();
        CreationsController.getInstance(this).updateCreation(cube);
        MyCubesController.getInstance(this).updateCube(cube);
        Intent seeCube = new Intent(this, CubeActivityWebView.class);
        seeCube.putExtra("com.tortedex.beqbe.CUBE_ID", cube.id);
        seeCube.putExtra("com.tortedex.beqbe.CUBE", cube);
        seeCube.putExtra("com.tortedex.beqbe.IS_MINE", true);
        seeCube.putExtra("is_just_created", true);
        // Brings an existing viewer instance to the front instead of stacking a new one, so it
        // receives this intent with the edited cube.
        seeCube.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(seeCube);
        finish();
    }

    @OnClick(R.id.cancelEdition)
    void cancelCubeEdition() {
        finish();
    }
}
