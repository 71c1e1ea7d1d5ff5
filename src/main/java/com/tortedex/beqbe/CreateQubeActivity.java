/*
 * Creates a new qube, or edits the one passed in the "qube" extra, using two tabs: a general tab
 * for name, description, image, categories and privacy, and a content tab that lists the qube's
 * ingredients. When the user saves, the form is checked first. If an image must be uploaded,
 * CreateAssetTask runs and then chains into CreateQubeTask or EditQubeTask; otherwise the edit
 * runs straight away. Either way processResponse stores the returned qube in createdQube. Adding
 * or editing an ingredient goes through child activities started with ADD_INGREDIENT, whose
 * returned qube flows into qubeModified, while delete and reorder call EditIngredientsTask
 * directly. Whether createdQube is non-null decides if the content tab opens and whether saving
 * creates or edits.
 */
package com.tortedex.beqbe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.listeners.CreateQubeListener;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.CreateAssetTask;
import com.tortedex.beqbe.task.CreateQubeTask;
import com.tortedex.beqbe.task.EditIngredientsTask;
import com.tortedex.beqbe.task.EditQubeTask;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.views.CreateQubeLoader;
import com.tortedex.beqbe.views.QubeLoader;

import io.filepicker.FilePicker;
import io.filepicker.FilePickerAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateQubeActivity extends BaseActivity implements CreateQubeListener {
	
	/**
	 * The qube being edited. It is null until it is loaded from the intent or returned by a
	 * successful create, and each qube the server later returns replaces it.
	 */
	private Qube createdQube;
	
	private Button generalTab;
	private Button contentTab;
	private LinearLayout generalWrapper;
	private RelativeLayout contentWrapper;
	
	private TextView qubeName;
	private TextView qubeDescription;
	
	private LinearLayout categoriesButton;

	private TextView categoriesText;
	
	private RadioButton privatedRadio;
	private RadioButton restrinctedRadio;
	private RadioButton shareableRadio;
	private RadioButton publicRadio;
	
	private ImageView qubeImage;
	
	/**
	 * Filepicker id of the chosen image, taken from the loaded qube's thumbnail or from a picked
	 * URL; saveQube refuses to save while it is null.
	 */
	private String fpImageId;
	
    InputMethodManager imm;
	private LinearLayout scroll;
	
	private LinearLayout noIngredientsWrapper;
	
	/**
	 * Category list with selection flags, returned by CategoriesSelectorActivity. While it is
	 * null, the loaded qube's category_ids stand in for it.
	 */
	private List<Category> categories;
	/**
	 * Set when a new image is picked for a qube that already exists, so that saveQube uploads it
	 * as an asset before editing.
	 */
	private Boolean editAsset = false;
	/**
	 * True once any create or edit has succeeded; close reads it to decide whether to open the
	 * qube detail screen.
	 */
	private Boolean qubeSaved = false;
	/**
	 * Filled by saveQube and read later, once the asset task has finished, by createQube or
	 * editQube.
	 */
	private List<Long> categoryIds;

	/**
	 * Request codes that onActivityResult matches on; the image picker uses the literal 601
	 * instead.
	 */
	private int CATEGORIES_SELECT = 351;
	private int ADD_INGREDIENT = 312;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_create_qube);
	    
	    generalWrapper = (LinearLayout) findViewById(R.id.general_wrapper);
	    contentWrapper = (RelativeLayout) findViewById(R.id.content_wrapper);
	    
	    generalTab = (Button) findViewById(R.id.general_tab);
	    contentTab = (Button) findViewById(R.id.content_tab);
	    
	    qubeName = (TextView) findViewById(R.id.qube_name);
	    qubeDescription = (TextView) findViewById(R.id.qube_description);
	    
	    categoriesText = (TextView) findViewById(R.id.categories_text);
	    categoriesButton = (LinearLayout) findViewById(R.id.categories_button);

	    privatedRadio = (RadioButton) findViewById(R.id.privated_radio);
	    restrinctedRadio = (RadioButton) findViewById(R.id.restrincted_radio);
	    shareableRadio = (RadioButton) findViewById(R.id.shareable_radio);
	    publicRadio = (RadioButton) findViewById(R.id.public_radio);
	    
	    qubeImage = (ImageView) findViewById(R.id.qube_image);
	    
		scroll = (LinearLayout) findViewById(R.id.scrollContent);
		noIngredientsWrapper = (LinearLayout) findViewById(R.id.no_ingredients_wrapper);

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		FilePickerAPI.setKey("YOUR_FILEPICKER_API_KEY");

	    generalTab.setSelected(true);
	    
	    // Shows a count of zero until a qube is loaded, after which loadQube rewrites it with the
	    // real count.
	    categoriesText.setText(String.format(getString(R.string.add_categories), 0));
	    
	    // The presence of a "qube" extra switches the screen into edit mode and fills the form
	    // from it.
	    if(getIntent().getExtras() != null && getIntent().getExtras().get("qube") != null){
	        createdQube = (Qube) getIntent().getExtras().get("qube");
	        loadQube();
	    }
	    
	    // Passes the full category list when one was already chosen, so the selection state is
	    // kept; otherwise it passes the qube's saved ids, or nothing for a new qube.
	    categoriesButton.setOnClickListener(new View.OnClickListener() {      
	        @Override
	        public void onClick(View v) {
	    		Intent intent = new Intent(CreateQubeActivity.this, CategoriesSelectorActivity.class);
	    		if (categories != null){
	    			intent.putExtra("categories", (Serializable)categories);
	    		}
	    		else if (createdQube != null){
	    			intent.putExtra("categoryIds", (Serializable)createdQube.getCategory_ids());
	    		}
	    		startActivityForResult(intent, CATEGORIES_SELECT);
	        }
	    });
	}
	
	@Override
	protected void onStart() {
	     super.onStart();
	    
	     StatsHelper.onStart(this, "Qube Crear");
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
	 * Dereferences getThumbnail() without a check, so a loaded qube is expected to carry a
	 * thumbnail.
	 */
	public void loadQube(){
		qubeName.setText(createdQube.getName());
		qubeDescription.setText(createdQube.getDescription());
	    
		fpImageId = createdQube.getThumbnail().getFp_id();
		ImageLoader.loadImage(createdQube.getThumbnail().getThumbUrl(), qubeImage);
		
		showSelectedCategories();
		showPrivacy();
		loadQubeIngredients();
	}
	
	/**
	 * Maps privacy_level 0, 1, 2 and 3 to the private, restricted, shareable and public radios;
	 * any other value leaves the radios unchanged.
	 */
	public void showPrivacy(){
		if (createdQube.getPrivacy_level() == 0){
			privatedRadio.setChecked(true);
		}
		else if (createdQube.getPrivacy_level() == 1){
			restrinctedRadio.setChecked(true);
		}
		else if (createdQube.getPrivacy_level() == 2){
			shareableRadio.setChecked(true);
		}
		else if (createdQube.getPrivacy_level() == 3){
			publicRadio.setChecked(true);
		}
	}
	
	/**
	 * Rebuilds the list from scratch: it clears scroll, adds one view for each TEXT or CAROUSEL
	 * ingredient, skips other kinds, and then appends a trailing padding.
	 */
	public void loadQubeIngredients(){
		scroll.removeAllViews();
		
	    if (createdQube != null && createdQube.getIngredients() != null){
	    	// Sorts the qube's own ingredient list in place, so any later reader of createdQube
	    	// sees it in this order.
	    	Collections.sort(createdQube.getIngredients());
	    	
	        for (Ingredient ingredient : createdQube.getIngredients()) {
	        	if (ingredient.getKind().equals(Ingredient.TEXT)){
	        		CreateQubeLoader.getLoader().loadTextComponent(ingredient, scroll, this);
	        	}
	        	else if (ingredient.getKind().equals(Ingredient.CAROUSEL)){
	        		CreateQubeLoader.getLoader().loadGalleryComponent(ingredient, createdQube.getGallery(ingredient.getElement_id()), scroll, this);
	        	}
	        }  
	    }
	    
	    QubeLoader.getLoader().loadLastPadding(10, scroll);
	    
	    // The placeholder shows only when there is no qube or its ingredient list is null or
	    // empty.
	    if (createdQube != null && createdQube.getIngredients() != null && createdQube.getIngredients().size() > 0){
	        noIngredientsWrapper.setVisibility(View.GONE);
	    }
	    else {
	        noIngredientsWrapper.setVisibility(View.VISIBLE);
	    }
	}
	
	public void generalTabClick(View view){
	    if (!generalTab.isSelected()){
			generalTab.setSelected(true);
			contentTab.setSelected(false);
			contentWrapper.setVisibility(View.GONE);
			generalWrapper.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * The content tab opens only once createdQube exists, since every ingredient action works on
	 * it; before that, the user is asked to save first.
	 */
	public void contentTabClick(View view){
		imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(qubeDescription.getWindowToken(), 0);
		
	    if (createdQube != null){
	    	if (!contentTab.isSelected()){
				generalTab.setSelected(false);
				contentTab.setSelected(true);
				contentWrapper.setVisibility(View.VISIBLE);
				generalWrapper.setVisibility(View.GONE);
	    	}
	    }
	    else{
	    	FNGMessage.showErrorMessage(R.string.save_qube);
	    }
	}
	
	/**
	 * The result comes back under request code 601 in onActivityResult.
	 */
	public void addQubeImageClick(View view){
		Intent intent = new Intent(this, FilePicker.class);
		intent.putExtra("services", new String[]{"Camera", "Gallery"});
		startActivityForResult(intent, 601);
	}
	
	public void saveClick(View view){
		imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(qubeDescription.getWindowToken(), 0);
	    saveQube();
	}
	
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	if (requestCode == 601){
        	if (resultCode == RESULT_OK){
        		// Keeps the last path segment of the returned "fpurl" as the image id; for
        		// example, a URL ending in "/abc123" gives "abc123".
        		String[] stringPaths =  data.getExtras().getString("fpurl").split("/");
        		fpImageId = stringPaths[stringPaths.length-1];
        		if (fpImageId != null){
        			// This throwaway Asset only builds the preview thumbnail URL; the real upload
        			// happens on save.
        			Asset asset = new Asset();
        			asset.setFp_id(fpImageId);
        			ImageLoader.loadImage(asset.getThumbUrl(), qubeImage);
        		}
        		
    			// A new qube always uploads its image on save, so only an existing qube needs the
    			// editAsset flag.
    			if (createdQube != null){
    				editAsset = true;
    			}
        	}
    	}
    	else if (requestCode == CATEGORIES_SELECT){
			// The result code is not checked here, so any returned data replaces the category
			// selection.
			if (data != null){
				categories = (List<Category>)data.getExtras().get("categories");
				showSelectedCategories();
			}
    	}
    	else if (requestCode == ADD_INGREDIENT){
    		if (resultCode == RESULT_OK){
	    		if (data != null){
	    			Qube qubeSaved = (Qube) data.getExtras().get("qube");
	    			qubeModified(qubeSaved);
	    		}
    		}
    	}
    }
    
    /**
     * On success it marks the qube saved and adopts the returned qube before redrawing.
     */
    public void qubeModified(Qube qubeSaved){
    	// When the task returned null, nothing is marked saved, an error is shown and the current
    	// createdQube is kept and its ingredients are redrawn.
    	if(qubeSaved != null){
    		qubeSaved();
	    	createdQube = qubeSaved;
    	}
    	else{
    		FNGMessage.showErrorMessage(R.string.error_general);
    	}
    	loadQubeIngredients();
    }
    
    /**
     * Reloads the library and flags its qubes for reload so that other screens pick up the change.
     */
    public void qubeSaved(){
    	qubeSaved = true;
    	
        LibraryController.getController().loadLibrary();
        LibraryController.getController().setMustReloadQubes(true);
    }
    
    /**
     * Counts the flagged entries in the chooser list when there is one, otherwise the saved ids.
     * For example, 3 flagged categories out of 10 formats "3" into add_categories.
     */
    public void showSelectedCategories(){
		int selectedCategories = 0;
		if (categories != null){
			for (Category c : categories){
				if (c.getSelected()){
					selectedCategories ++;
				}
			}
		}
		else if(createdQube != null && createdQube.getCategory_ids() != null){
			selectedCategories = createdQube.getCategory_ids().size();
		}
		categoriesText.setText(String.format(getString(R.string.add_categories), selectedCategories));
    }
	
	/**
	 * Checks the name, then the image, then the categories; each failure shows a message and
	 * returns before the progress indicator appears.
	 */
	public void saveQube(){		
		if (qubeName.getText().toString().equals("")){
			FNGMessage.showErrorMessage(R.string.add_qube_name); 
			return;
		}
		else{
			if (fpImageId == null){
				FNGMessage.showErrorMessage(R.string.select_image);
				return;
			}
			else{
		        categoryIds = new ArrayList<Long>();
		        
				if (categories != null){
					for (Category c : categories){
						if (c.getSelected()){
							categoryIds.add(c.getId());
						}
					}
				}
				
				// If no category is flagged, or the chooser was never opened, it falls back to the
				// qube's stored id list itself.
				if (categoryIds.isEmpty() && createdQube != null){
					categoryIds = createdQube.getCategory_ids();
				}
				
				if (categoryIds.isEmpty()){
					FNGMessage.showErrorMessage(R.string.select_categories);
					return;
				}
				
				FNGProgress.show();
				// A new qube or a newly picked image goes through the asset upload first;
				// otherwise it edits and keeps the current thumbnail.
				if (createdQube == null || (createdQube != null && editAsset)){
					createAsset();
				}
				else{
					editQube(null);
				}
			}
		}
	}
	
    /**
     * Uploads the chosen image. createdQube is read when the task finishes, which decides whether
     * the new asset goes to createQube or editQube; if the upload fails, only an error message is
     * shown.
     */
    public void createAsset(){
		Asset asset = new Asset();
		asset.setFp_id(fpImageId);
		
		new CreateAssetTask(){
			@Override
	        protected void onPostExecute(final Asset asset) {
				if (asset != null){
					if (createdQube == null){
						createQube(asset);
					}
					else{
						editQube(asset);
					}
				}
				else{	
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}
		}.execute(asset);
    }
    
    /**
     * Builds a new qube from the form with layout 1, type PRODUCT, draft off and the uploaded
     * asset as thumbnail. Privacy stays unset if no radio is checked, and the description only
     * when empty.
     */
    public void createQube(Asset asset){
		Qube qube = new Qube();
		qube.setName(qubeName.getText().toString());
		qube.setCategory_ids(categoryIds);
		qube.setLayout_id(1L);
		qube.setType(Qube.PRODUCT);
		qube.setDraft(false);
        qube.setThumbnail_id(asset.getId());
        qube.setThumbnail(asset);
        
		if (privatedRadio.isChecked()){
			qube.setPrivacy_level(0);
		}
		else if (restrinctedRadio.isChecked()){
			qube.setPrivacy_level(1);
		}
		else if (shareableRadio.isChecked()){
			qube.setPrivacy_level(2);
		}
		else if (publicRadio.isChecked()){
			qube.setPrivacy_level(3);
		}
		
		if (!qubeDescription.getText().toString().equals("")){
			qube.setDescription(qubeDescription.getText().toString());  
		}
		
		new CreateQubeTask(){
			@Override
	        protected void onPostExecute(final Qube qube) {
				processResponse(qube);
			}
		}.execute(qube);
		
		// Sent right after the task starts, so it fires before the server replies and whatever the
		// outcome.
		StatsHelper.sendEvent("user_interaction", "crear qube", "crear qube", null);
    }
    
    /**
     * Writes the form values into createdQube in place. A null asset keeps the current thumbnail's
     * id, and an empty description leaves the old description as it was.
     */
    public void editQube(Asset asset){
		createdQube.setName(qubeName.getText().toString());
		createdQube.setCategory_ids(categoryIds);
		createdQube.setLayout_id(1L);
		createdQube.setType(Qube.PRODUCT);
		createdQube.setDraft(false);
		if (asset != null){
		    createdQube.setThumbnail_id(asset.getId());
		}
		else{
		    createdQube.setThumbnail_id(createdQube.getThumbnail().getId());
		}
        
		if (privatedRadio.isChecked()){
			createdQube.setPrivacy_level(0);
		}
		else if (restrinctedRadio.isChecked()){
			createdQube.setPrivacy_level(1);
		}
		else if (shareableRadio.isChecked()){
			createdQube.setPrivacy_level(2);
		}
		else if (publicRadio.isChecked()){
			createdQube.setPrivacy_level(3);
		}
		
		if (!qubeDescription.getText().toString().equals("")){
			createdQube.setDescription(qubeDescription.getText().toString());
		}
		
		new EditQubeTask(){
			@Override
	        protected void onPostExecute(final Qube qube) {
				processResponse(qube);
			}
		}.execute(createdQube);
    }

	/**
	 * After the first successful create it switches to the content tab, testing createdQube before
	 * it is overwritten. A null response leaves all state untouched.
	 */
	public void processResponse(Qube qube){
	    if (qube != null){		
    		if (createdQube == null && !contentTab.isSelected()){
    			imm.hideSoftInputFromWindow(qubeName.getWindowToken(), 0);
    			imm.hideSoftInputFromWindow(qubeDescription.getWindowToken(), 0);
    			
				generalTab.setSelected(false);
				contentTab.setSelected(true);
				contentWrapper.setVisibility(View.VISIBLE);
				generalWrapper.setVisibility(View.GONE);
    		}
			
			createdQube = qube;
			qubeSaved();
			
			FNGMessage.showSuccessMessage(R.string.saved);
		}
		else{
			FNGMessage.showErrorMessage(R.string.error_general);
		}
	}
    
    /**
     * Only reachable from the content tab, so createdQube is set. The position equals the current
     * ingredient count, so the new ingredient is appended at the end; the extra is omitted when
     * the list is null.
     */
    public void addTextClick(View view){
    	Intent intent = new Intent(this, CreateTextIngredientActivity.class); 
    	intent.putExtra("qube", createdQube);
    	if (createdQube.getIngredients() != null){
    		intent.putExtra("position", createdQube.getIngredients().size());
    	}
    	startActivityForResult(intent, ADD_INGREDIENT);
    }
    
    public void addImgClick(View view){
    	Intent intent = new Intent(this, CreateImageIngredientActivity.class); 
    	intent.putExtra("qube", createdQube);
    	if (createdQube.getIngredients() != null){
    		intent.putExtra("position", createdQube.getIngredients().size());
    	}
    	startActivityForResult(intent, ADD_INGREDIENT);
    }
    
    /**
     * Sends a stub that carries only the ingredient's id and _destroy set to 1; the qube that
     * comes back replaces createdQube through qubeModified.
     */
    @Override
    public void deleteIngredient(Ingredient ingredient){
    	if (ingredient != null){
    		Ingredient deleteInteIngredient = new Ingredient();
    		deleteInteIngredient.setId(ingredient.getId());
    		deleteInteIngredient.set_destroy(1);
			
			List<Ingredient> ingredients = new ArrayList<Ingredient>();
    		ingredients.add(deleteInteIngredient);
    		
		    FNGProgress.show();
    		new EditIngredientsTask() {
    			@Override
    	        protected void onPostExecute(final Qube qube) {
    				qubeModified(qube);
    			    FNGProgress.dismiss();
    			}
    		}.execute(createdQube, ingredients);
    	}
    }
    
    /**
     * Reuses the add screens, where the "ingredient" extra switches them to edit mode, and passes
     * the ingredient's own position.
     */
    @Override
    public void editIngredient(Ingredient ingredient){
    	if (ingredient.getKind().equals(Ingredient.CAROUSEL)){
	    	Intent intent = new Intent(this, CreateImageIngredientActivity.class); 
	    	intent.putExtra("qube", createdQube);
	    	intent.putExtra("ingredient", ingredient);
	    	if (createdQube.getIngredients() != null){
	    		intent.putExtra("position", ingredient.getPosition());
	    	}
	    	startActivityForResult(intent, ADD_INGREDIENT);
    	}
    	else if (ingredient.getKind().equals(Ingredient.TEXT)){
	    	Intent intent = new Intent(this, CreateTextIngredientActivity.class); 
	    	intent.putExtra("qube", createdQube);
	    	intent.putExtra("ingredient", ingredient);
	    	if (createdQube.getIngredients() != null){
	    		intent.putExtra("position", ingredient.getPosition());
	    	}
	    	startActivityForResult(intent, ADD_INGREDIENT);
    	}
    }
    
    /**
     * Swaps the ingredient with the one whose position is one lower. For example, moving position
     * 2 up turns the neighbour at 1 into 2 and this ingredient into 1. Positions change locally
     * before the request is sent, and position 0 cannot move up.
     */
    @Override
    public void orderUpIngredient(Ingredient ingredient){
    	if (ingredient != null && ingredient.getPosition() > 0){
			Ingredient previous = null;
	    	for(Ingredient i : createdQube.getIngredients()){
	    		if (i.getPosition() == ingredient.getPosition() - 1){
	    			previous = i;
	    			break;
	    		}
	    	}

			if (previous != null){
		    	previous.setPosition(previous.getPosition() + 1);
		    	ingredient.setPosition(ingredient.getPosition() - 1);
		    	
		    	final List<Ingredient> ingredients = new ArrayList<Ingredient>();
		    	ingredients.add(previous);
		    	ingredients.add(ingredient);
		    	
		    	FNGProgress.show();
	    		new EditIngredientsTask() {
	    			@Override
	    	        protected void onPostExecute(final Qube qube) {
	    				// On failure it undoes the local swap: index 0 is the previous ingredient,
	    				// which had gained one, and index 1 is the moved ingredient, which had
	    				// lost one.
	    				if (qube == null){
	    					ingredients.get(0).setPosition(ingredients.get(0).getPosition() - 1);
	    					ingredients.get(1).setPosition(ingredients.get(1).getPosition() + 1);
	    				}
	    				qubeModified(qube);
	    			    FNGProgress.dismiss();
	    			}
	    		}.execute(createdQube, ingredients);
			}
    	}
    }
    
    /**
     * Mirror of orderUpIngredient: the ingredient at size - 1 cannot move down, and the list is
     * assumed non-null.
     */
    @Override
    public void orderDownIngredient(Ingredient ingredient){
    	if (ingredient != null && ingredient.getPosition() < createdQube.getIngredients().size() - 1){
			Ingredient next = null;
	    	for(Ingredient i : createdQube.getIngredients()){
	    		if (i.getPosition() == ingredient.getPosition() + 1){
	    			next = i;
	    			break;
	    		}
	    	}
	    	
			if (next != null){
		    	next.setPosition(next.getPosition() - 1);
		    	ingredient.setPosition(ingredient.getPosition() + 1);
		    	
		    	final List<Ingredient> ingredients = new ArrayList<Ingredient>();
		    	ingredients.add(next);
		    	ingredients.add(ingredient);
		    	
		    	FNGProgress.show();
	    		new EditIngredientsTask() {
	    			@Override
	    	        protected void onPostExecute(final Qube qube) {
	    				// On failure it undoes the swap: next had lost one and is restored, and
	    				// the moved ingredient had gained one and is restored.
	    				if (qube == null){
	    					ingredients.get(0).setPosition(ingredients.get(0).getPosition() + 1);
	    					ingredients.get(1).setPosition(ingredients.get(1).getPosition() - 1);
	    				}
	    				qubeModified(qube);
	    			    FNGProgress.dismiss();
	    			}
	    		}.execute(createdQube, ingredients);
			}
    	}
    }
    
	/**
	 * close finishes the activity and may open the detail screen, and then the default back
	 * handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	close();
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * Finishes first; if anything was saved, it then switches the bottom bar to home and opens the
	 * detail of the saved qube.
	 */
	private void close(){
    	finish();
    	
    	if (qubeSaved && createdQube != null){
			BottomBarController.getController().openHome();
			QubeController.getController().openQubeDetail(createdQube);
    	}
	}
}
