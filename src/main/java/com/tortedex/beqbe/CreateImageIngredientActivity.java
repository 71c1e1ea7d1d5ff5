/*
 * Adds or replaces an image carousel ingredient on the qube passed in the launching intent. With
 * an "ingredient" extra the screen edits that ingredient and shows its title and the first image
 * of its gallery; otherwise saving adds a new ingredient at the "position" extra, defaulting to 0.
 * Saving with a newly picked image runs CreateAssetTask and then CreateGalleryTask, followed by
 * addIngredient or editIngredient. Saving an existing ingredient without a new image only updates
 * its title. The updated qube goes back to the caller in a "qube" extra with RESULT_OK.
 */
package com.tortedex.beqbe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.CreateAssetTask;
import com.tortedex.beqbe.task.CreateGalleryTask;
import com.tortedex.beqbe.task.EditIngredientsTask;
import com.tortedex.beqbe.util.ImageLoader;

import io.filepicker.FilePicker;
import io.filepicker.FilePickerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateImageIngredientActivity extends BaseActivity {

	private TextView title;
	private Qube qube;

	/**
	 * When non-null, selects edit mode in both saveClick and createAsset.
	 */
	private Ingredient ingredientToEdit;

	private ImageView image;

	private String fpImageId;

	private Boolean editAsset = false;

	InputMethodManager imm;
	
	private int position = 0;

	/**
	 * Gallery built from the picked image; editIngredient points the ingredient at it when it is
	 * set.
	 */
	private Gallery createdGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_image_ingredient);
		title = (TextView) findViewById(R.id.ingredient_title);
		image = (ImageView) findViewById(R.id.qube_image);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		FilePickerAPI.setKey("YOUR_FILEPICKER_API_KEY");
		if (getIntent().getExtras() != null && getIntent().getExtras().get("qube") != null) {
			qube = (Qube) getIntent().getExtras().get("qube");
		}
		// loadIngredient reads qube, so the "qube" extra has to be read before this step.
		if (getIntent().getExtras() != null && getIntent().getExtras().get("ingredient") != null) {
			ingredientToEdit = (Ingredient) getIntent().getExtras().get("ingredient");
			loadIngredient();
		}
		if (getIntent().getExtras() != null && getIntent().getExtras().get("position") != null) {
			position = getIntent().getExtras().getInt("position");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Qube Crear Ingrediente Imagen");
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

	public void loadIngredient() {
		title.setText(ingredientToEdit.getTitle());
		// The ingredient's element id names a gallery in qube, and get(0) requires that gallery to
		// hold at least one asset.
		Asset firstAsset = qube.getGallery(ingredientToEdit.getElement_id()).getFile_names().get(0);
		ImageLoader.loadImage(firstAsset.getThumbUrl(), image);
	}

	public void addQubeImageClick(View v) {
		Intent intent = new Intent(this, FilePicker.class);
		intent.putExtra("services", new String[] { "Camera", "Gallery" });
		startActivityForResult(intent, 601);
	}

	public void saveClick(View v) {
		// A new image leads to createAsset and then add or edit; no new image while editing saves
		// only the title through editIngredient; neither case shows an error.
		if ((fpImageId == null) && (ingredientToEdit == null)) {
			FNGMessage.showErrorMessage(R.string.select_image);
		} else {
			FNGProgress.show();
			
			if (fpImageId != null) {
				createAsset();
			} else {
				editIngredient();
			}
		}
	}

	public void addIngredient() {
		Ingredient ingredient = new Ingredient();
		ingredient.setGap(1);
		ingredient.setPosition(position);
		ingredient.setElement_id(createdGallery.getId());
		ingredient.setKind(Ingredient.CAROUSEL);
		ingredient.setElement_type("Gallery");
		
		// Unlike editIngredient, which always sets the title (possibly to ""), a new ingredient
		// gets a title only when one was typed.
		if(!title.getText().toString().equals("")){
			ingredient.setTitle(title.getText().toString());
		}
		// Same carousel settings as quick qube creation: previews on, arrows and dots off.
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
				processResponse(result);
			}
		};
		task.execute(qube, ingredients);
	}

	public void editIngredient() {
		// Without a newly created gallery the ingredient keeps its existing element id, so only
		// its title changes.
		if (createdGallery != null) {
			ingredientToEdit.setElement_id(createdGallery.getId());
		}
		ingredientToEdit.setTitle(title.getText().toString());
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredientToEdit);
		EditIngredientsTask task = new EditIngredientsTask() {
			@Override
			protected void onPostExecute(Qube result) {
				processResponse(result);
			}
		};
		task.execute(qube, ingredients);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 601 && resultCode == RESULT_OK) {
			String[] stringPaths = data.getExtras().getString("fpurl").split("/");
			// Only the last path segment is kept as the file id, e.g. "x/y/abc" gives "abc".
			fpImageId = stringPaths[stringPaths.length - 1];
			if (fpImageId != null) {
				Asset asset = new Asset();
				asset.setFp_id(fpImageId);
				ImageLoader.loadImage(asset.getThumbUrl(), image);
			}
			editAsset = true;
		}
	}

	/**
	 * Registers the asset, then creates a gallery in qube containing it; a null result at either
	 * step shows an error and stops the chain.
	 */
	public void createAsset() {
		Asset asset = new Asset();
		asset.setFp_id(fpImageId);
		CreateAssetTask task = new CreateAssetTask() {
			@Override
			protected void onPostExecute(Asset result) {
				if (result != null) {
					CreateGalleryTask task = new CreateGalleryTask() {
						@Override
						protected void onPostExecute(Gallery result) {
							if (result != null) {
								createdGallery = result;
								if (ingredientToEdit == null) {
									addIngredient();
								} else {
									editIngredient();
								}
							} else {
								FNGMessage.showErrorMessage(R.string.error_general);
							}
						}
					};
					task.execute(qube, result);
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}

		};
		task.execute(asset);
	}

	/**
	 * Returns the updated qube to the caller and finishes; the success message is shown after
	 * finish.
	 */
	public void processResponse(Qube response) {
		if (response != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("qube", response);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			FNGMessage.showSuccessMessage(R.string.saved);
		} else {
			FNGMessage.showErrorMessage(R.string.error_general);
		}
	}

}
