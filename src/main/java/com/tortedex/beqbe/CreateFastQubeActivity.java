/*
 * Creates a qube in one step from a name and a single image. The file picker opens as soon as the
 * screen starts. saveQube then runs a chain of asynchronous tasks in which each onPostExecute
 * starts the next: CreateAssetTask for the picked image, CreateQubeTask for a product qube using
 * that asset as its thumbnail, CreateGalleryTask holding the asset, and EditIngredientsTask adding
 * one carousel ingredient that points at the gallery. fpImageId carries the picked image from the
 * picker result into that chain, and a null result at any step shows a general error and stops it.
 * On success the library is reloaded and a dialog offers to edit the qube or open its detail, and
 * either choice finishes this activity.
 */
package com.tortedex.beqbe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.CreateAssetTask;
import com.tortedex.beqbe.task.CreateGalleryTask;
import com.tortedex.beqbe.task.CreateQubeTask;
import com.tortedex.beqbe.task.EditIngredientsTask;
import com.tortedex.beqbe.util.ImageLoader;

import io.filepicker.FilePicker;
import io.filepicker.FilePickerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateFastQubeActivity extends BaseActivity {

	/**
	 * Set in qubeCreated from the server's reply; loadQube reads it and qubeModified replaces it.
	 */
	private Qube createdQube;
	private List<Category> categories;

	private TextView qubeName;

	private ImageView qubeImage;

	/**
	 * Picker file id, taken as the last segment of the returned URL; saveQube refuses to proceed
	 * while it is null.
	 */
	private String fpImageId;

	private LinearLayout generalWrapper;

	private Boolean editAsset = false;

	private Boolean qubeSaved = false;

	private LinearLayout scroll;

	InputMethodManager imm;

	private int CATEGORIES_SELECT = 351;
	
	private int ADD_INGREDIENT = 312;

	/**
	 * saveQube resets this to an empty list, so the quick path creates the qube without
	 * categories.
	 */
	private List<Long> categoryIds;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fast_qube);

		generalWrapper = (LinearLayout) findViewById(R.id.general_wrapper);;
		qubeName = (TextView) findViewById(R.id.qube_name);
		qubeImage = (ImageView) findViewById(R.id.qube_image);
		scroll = (LinearLayout) findViewById(R.id.scrollContent);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		FilePickerAPI.setKey("YOUR_FILEPICKER_API_KEY");
		
		// Opens the picker immediately, so the image is chosen before the name is typed.
		showImagePicker();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Qube Creac\ufffdn R\ufffdpida");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatsHelper.onStop(this);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	StatsHelper.onResume(this);
    }

	@Override
	protected void onPause() {
		StatsHelper.onPause(this);
		super.onPause();
	}
	
	/**
	 * Fills the name and image from createdQube and takes its thumbnail's file id, so a later save
	 * reuses that image without picking again.
	 */
	public void loadQube() {
		qubeName.setText(createdQube.getName());
		fpImageId = createdQube.getThumbnail().getFp_id();
		ImageLoader.loadImage(createdQube.getThumbnail().getThumbUrl(), qubeImage);		
	}

	public void addQubeImageClick(View v) {
		showImagePicker();
	}

	private void showImagePicker() {
        Intent intent = new Intent(this, FilePicker.class);
        intent.putExtra("services", new String[]{"Camera", "Gallery"});
        // Request code 601 is matched in onActivityResult.
        startActivityForResult(intent, 601);
    }
	
    public void saveClick(View v) {
		imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
		saveQube();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 601 && resultCode == RESULT_OK) {
            // Only the last path segment is kept: a value "x/y/abc" gives fpImageId "abc".
            String[] stringPaths = data.getExtras().getString("fpurl").split("/");
            fpImageId = stringPaths[stringPaths.length-1];
            if (fpImageId != null) {
            	// The preview URL comes from an Asset holding only that file id, the same id
            	// createAsset later registers.
            	Asset asset = new Asset();
            	asset.setFp_id(fpImageId);
                ImageLoader.loadImage(asset.getThumbUrl(), qubeImage);
            }
        }
    }
    
    /**
     * Always records the save and triggers the library reload, but replaces createdQube only when
     * a non-null qube is passed.
     */
    public void qubeModified (Qube qubeSaved) {
    	qubeSaved();
    	if (qubeSaved != null) {
    		createdQube = qubeSaved;
    	}
    }
    
	/**
	 * Marks the qube saved and asks LibraryController to reload the library and to flag its qubes
	 * for reload.
	 */
	public void qubeSaved () {
		qubeSaved = true;
		LibraryController.getController().loadLibrary();
		LibraryController.getController().setMustReloadQubes(true);
	}

	/**
	 * Checks the name first, then the image; progress is shown only after both pass, and
	 * createAsset then starts the chain.
	 */
	public void saveQube() {
		if (qubeName.getText().toString().equals("")) {
			FNGMessage.showErrorMessage(R.string.add_qube_name);
		} else if ((fpImageId == null)) {

			FNGMessage.showErrorMessage(R.string.select_image);

		} else {
			categoryIds = new ArrayList<Long>();
			FNGProgress.show();
			createAsset();
		}
	}
	
	public void createAsset() {
		Asset asset = new Asset();
		asset.setFp_id(fpImageId);
		CreateAssetTask task = new CreateAssetTask() {
			@Override
			protected void onPostExecute(Asset result) {
				// createQube runs only with a server-created asset, whose id becomes the qube's
				// thumbnail id.
				if (result != null) {
					createQube(result);
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}

		};
		task.execute(asset);
	}

	public void createQube(final Asset asset) {
		Qube qube = new Qube();
		qube.setName(qubeName.getText().toString());
		qube.setCategory_ids(categoryIds);
		// Fixed values for quick creation: layout 1, product type, not a draft, privacy level 3.
		qube.setLayout_id(1L);
		qube.setType(Qube.PRODUCT);
		qube.setDraft(false);
		qube.setThumbnail_id(asset.getId());
		qube.setThumbnail(asset);
		qube.setPrivacy_level(3);

		CreateQubeTask task = new CreateQubeTask() {
			protected void onPostExecute(Qube result) {
				qubeCreated(result, asset);
			};
		};
		task.execute(qube);
		// The stats event is sent as soon as the task starts, before its outcome is known.
		StatsHelper.sendEvent("user_interaction", "crear qube", "crear qube", null);
	}

	public void qubeCreated(final Qube qube, final Asset asset) {
		if (qube != null) {
			imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
			createdQube = qube;
			// The asset is re-attached as the thumbnail of the returned qube before the gallery is
			// created for it.
			qube.setThumbnail(asset);
			createGallery(qube, asset);
		} else {
			FNGMessage.showErrorMessage(R.string.error_general);
		}
	}
	
	public void createGallery (final Qube qube, Asset asset) {
		CreateGalleryTask task = new CreateGalleryTask() {
			@Override
			protected void onPostExecute(Gallery result) {
				if (result != null) {
					addIngredient(qube, result);
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}
		};
		
		// The gallery is created in the new qube with the uploaded asset; its id becomes the
		// ingredient's element id.
		task.execute(qube, asset);
	}
	
	/**
	 * Adds one carousel ingredient at position 0 with gap 1, referencing the gallery, with
	 * previews on and arrows and dots off.
	 */
	public void addIngredient(final Qube qube, Gallery gallery) {
		Ingredient ingredient = new Ingredient();
		ingredient.setGap(1);
		ingredient.setPosition(0);
		ingredient.setElement_id(gallery.getId());
		ingredient.setKind(Ingredient.CAROUSEL);
		ingredient.setElement_type("Gallery");
		Map<String, Object> configs = new HashMap<String, Object>();
		configs.put("carousel_previews", true);
		configs.put("carousel_arrows", false);
		configs.put("carousel_dots", false);
		ingredient.setConfigs(configs);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredient);
		EditIngredientsTask task = new EditIngredientsTask() {
			@Override
			protected void onPostExecute(Qube result) {
				ingredientAddedToQube(result);
			}
		};
		task.execute(qube, ingredients);
	}

	public void ingredientAddedToQube(final Qube qube) {
		if (qube != null) {
			imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
			// qubeSaved runs before the dialog, so the library reload starts whatever the user
			// chooses.
			qubeSaved();
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	QubeController.getController().openEditQube(qube);
						finish();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			        	QubeController.getController().openQubeDetail(qube);
						finish();
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.edit_qube).setPositiveButton(R.string.yes, dialogClickListener)
			    .setNegativeButton(R.string.no, dialogClickListener).show();
		} else {
			FNGMessage.showErrorMessage(R.string.error_general);
		}
	}

}
