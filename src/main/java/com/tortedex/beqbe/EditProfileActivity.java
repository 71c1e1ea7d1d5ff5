/*
 * Lets the user edit their profile across three tabbed panels: personal info, links and
 * categories. On create it loads the profile's business info and then the category list in two
 * chained tasks, and loadForm fills the fields and marks the user's categories only after both
 * have arrived. saveClick checks that a country and at least one category are set, builds a User
 * and a Qube from the form and sends both through EditUserTask. processResponse then marks the
 * profile edited and tries to close. Back, home and a successful save all go through close(),
 * which refuses to leave while country or categories are missing or while the sign-up flag is set.
 */
package com.tortedex.beqbe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.actionbarsherlock.view.MenuItem;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.CategoryCellAdapter;
import com.tortedex.beqbe.cell.adapters.LinkCellAdapter;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.model.BusinessInfo;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.AddLinkTask;
import com.tortedex.beqbe.task.EditUserTask;
import com.tortedex.beqbe.task.GetBusinessInfoTask;
import com.tortedex.beqbe.task.GetCategoriesTask;

import java.util.ArrayList;
import java.util.List;

public class EditProfileActivity extends
		BaseActivity {

	EditText userName, city, country, description, birthyear, newLinkUrl;

	LinearLayout personalInfoWrapper, linksWrapper, categoriesWrapper;

	Button personalTab, linksTab, categoriesTab;

	RadioButton manRadio, womanRadio, personRadio, companyRadio;
	
	ListView linksList, categoriesList;

	/**
	 * This adapter wraps the categories list itself, so a toggled selected flag shows after
	 * notifyDataSetChanged.
	 */
	CategoryCellAdapter c_adapter;
	
	LinkCellAdapter l_adapter;
	
	/**
	 * The profile qube from LibraryController supplies the name and description shown in the form.
	 */
	Qube qube;
	
	/**
	 * This field is null until GetBusinessInfoTask succeeds. Its links list is the one l_adapter
	 * displays, so addLinkClick appends to it in place.
	 */
	BusinessInfo userInfo;
	
	/**
	 * The selected flags on these categories are the only record of which category ids saveClick
	 * sends.
	 */
	List<Category> categories;
	
	InputMethodManager imm;
	
	/**
	 * This is true when the screen is opened with a true "singupEditing" extra. While it is true,
	 * close() refuses to finish, and only a successful save clears it.
	 */
	Boolean singupEditing = false;
	
	/**
	 * This is set after a successful save so that close() returns RESULT_OK to the caller.
	 */
	Boolean edited = false;
	
	/**
	 * The country code comes from userInfo or from the picker. A null or empty value blocks both
	 * saving and closing.
	 */
	String countryCode;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_edit_profile);
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		country = (EditText) findViewById(R.id.country);
		userName = (EditText) findViewById(R.id.username);
		description = (EditText) findViewById(R.id.description);
		city = (EditText) findViewById(R.id.city);
		birthyear = (EditText) findViewById(R.id.birthyear);
		manRadio = (RadioButton) findViewById(R.id.man_radio);
		womanRadio = (RadioButton) findViewById(R.id.woman_radio);
		personRadio = (RadioButton) findViewById(R.id.person_radio);
		companyRadio = (RadioButton) findViewById(R.id.company_radio);
		categoriesList = (ListView) findViewById(R.id.categories_list);

		personalInfoWrapper = (LinearLayout) findViewById(R.id.personal_info_wrapper);
		linksWrapper = (LinearLayout) findViewById(R.id.links_wrapper);
		categoriesWrapper = (LinearLayout) findViewById(R.id.categories_wrapper);

		personalTab = (Button) findViewById(R.id.personal_tab);
		linksTab = (Button) findViewById(R.id.links_tab);
		categoriesTab = (Button) findViewById(R.id.categories_tab);

		linksList = (ListView) findViewById(R.id.links_list);
		newLinkUrl = (EditText) findViewById(R.id.new_link_url);
		
		// The personal panel is the starting tab, and the tab click handlers do nothing when their
		// tab is already selected.
		personalTab.setSelected(true);
		
		// The extra is optional; without it singupEditing stays false.
		if((this.getIntent().getExtras()!=null) && (this.getIntent().getExtras().get("singupEditing")!=null)){
			
			this.singupEditing = (Boolean) this.getIntent().getExtras().get("singupEditing");
			
		}
		
		qube = LibraryController.getController().getProfileQube();
		
		// Loading is asynchronous, so the listeners below are attached before any data arrives,
		// and categoriesList has no adapter until loadForm runs.
		this.getUserData();

		country.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showCountryPicker();
			}
			
		});
		
		// The picker also opens when the field gains focus, so reaching the field by keyboard
		// navigation shows it too, not only a tap.
		country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus)
					showCountryPicker();
				
			}
			
		});
		
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the clicked row position. It indexes categories directly because
				// c_adapter wraps that same list.
				Category c = categories.get(arg2);
				
				if(c.getSelected()){
					
					c.setSelected(false);
					
				}else{
					
					c.setSelected(true);
					
				}
				
				c_adapter.notifyDataSetChanged();
				
				
			}
			
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		StatsHelper.onStart(this, "Mi Perfil Editar");
		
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
	 * Categories are fetched only after the business info succeeds, so loadForm always has both. A
	 * null business info shows an error and closes the screen. Progress is dismissed only in the
	 * categories callback.
	 */
	public void getUserData(){
		
		FNGProgress.show();
		
		new GetBusinessInfoTask(){
	      
	        protected void onPostExecute(BusinessInfo result) {
	            
	        	if(result!=null){
	        		
	        		userInfo = result;
	        		
	        		new GetCategoriesTask(){
	        	        
	        	        protected void onPostExecute(List<Category> result) {
	        	        	
	        	        	categories = result;
	        	        	
	        	        	FNGProgress.dismiss();
	        	            
	        	            loadForm();
	        	            
	        	        }
	        	        
	        	 }.execute();
	        		
	        	}else{
	        		
	        		FNGMessage.showErrorMessage(R.string.error_general);
	        		finish();
	        		
	        	}
	            
	        }
	        
	 }.execute();
		
	}
	
	/**
	 * Copies userInfo and qube into the views. Fields whose source value is null or zero are left
	 * as the layout shows them.
	 */
	public void loadForm(){
		
		userName.setText(qube.getName());
		
		// A birth year of 0 counts as unset and leaves the field empty.
		if(userInfo.getBirthyear()!=0)
			birthyear.setText(String.valueOf(userInfo.getBirthyear()));
		
		if(description!=null)
			description.setText(qube.getDescription());
		
		if(userInfo.getCity()!=null)
			city.setText(userInfo.getCity());
		
		if(userInfo.getCountry()!=null){
			
			countryCode = userInfo.getCountry();
			// The stored value is shown as is and kept as countryCode, so saving without reopening
			// the picker sends it back unchanged.
			country.setText(countryCode);
			
		}
		
		if(userInfo.getGender()!=null){
			
			// Only "male" or "female" checks a radio; any other value leaves both unchecked.
			if(userInfo.getGender().equals("male"))
				manRadio.setChecked(true);
			else if(userInfo.getGender().equals("female"))
				womanRadio.setChecked(true);
			
		}
		
		if(userInfo.getPerson_type()!=null){
			
			if(userInfo.getPerson_type().equals("natural"))
				personRadio.setChecked(true);
			else if(userInfo.getPerson_type().equals("legal"))
				companyRadio.setChecked(true);
			
		}
		
		// Marks every category whose id is in userInfo's id list. For example, ids [3, 7] select
		// categories 3 and 7 and leave the rest as they were. This compares each id with every
		// category.
		for(int i = 0; i < userInfo.getCategory_ids().size(); i++){
			
			long cId = userInfo.getCategory_ids().get(i);
			
			for(Category c : categories){
				
				if(c.getId()==cId)
					c.setSelected(true);
				
			}
			
		}
		
		c_adapter = new CategoryCellAdapter(
				EditProfileActivity.this, R.layout.cell_check,
				categories);
		
		categoriesList.setAdapter(c_adapter);
		
		l_adapter = new LinkCellAdapter(
				EditProfileActivity.this, R.layout.cell_link,
				userInfo.getLinks());
		
		linksList.setAdapter(l_adapter);
		
	}
	
	/**
	 * A new picker dialog is created on each call. The selection stores the code, not the name, in
	 * both the field and countryCode, then hides the keyboard and dismisses the picker.
	 */
	public void showCountryPicker(){
		
		final CountryPicker picker = CountryPicker.newInstance(getString(R.string.select_contry));

		picker.setListener(new CountryPickerListener() {
			
		    @Override
		    public void onSelectCountry(String name, String code) {
		    	
		    	country.setText(code);
		    	countryCode = code;
		    	
		    	imm.hideSoftInputFromWindow(country.getWindowToken(), 0);
		    	
		        picker.dismiss();
		        
		    }
		
		});

		picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
		
	}
	
	public void saveClick(View v){

		Boolean categoriesEmpty = isCategoriesEmpty();
		
		// Only a non-empty countryCode and at least one selected category are required; every
		// other field may be blank.
		if(countryCode!=null && !countryCode.equals("") && !categoriesEmpty){
			
			User user = new User();
			
			user.setCountry(countryCode);
			user.setCity(city.getText().toString());
			
			// The birth year is sent only when the field is non-empty; otherwise the User keeps
			// its default.
			if(!birthyear.getText().toString().equals(""))
				user.setBirthyear(Integer.parseInt(birthyear.getText().toString()));
			
			Qube userQube = new Qube();
			
			userQube.setId(LibraryController.getController().getProfileQube().getId());
			userQube.setName(userName.getText().toString());
			userQube.setDescription(description.getText().toString());
			
			// Gender has two outcomes here: unless manRadio is checked, "female" is sent, even
			// when neither radio is checked. Person type works the same way: anything but
			// personRadio gives "legal".
			if(this.manRadio.isChecked())
				user.setGender("male");
			else
				user.setGender("female");
			
			if(this.personRadio.isChecked())
				user.setPerson_type("natural");
			else
				user.setPerson_type("legal");
			
			// Collects the id of each selected category, in list order.
			List<Long> categoryIds = new ArrayList<Long>();
			
			for(Category c : categories){
				
				if(c.getSelected())
					categoryIds.add(c.getId());
				
			}
			
			user.setCategory_ids(categoryIds);
			
			FNGProgress.show();
			
			new EditUserTask(){
				
				protected void onPostExecute(Boolean result) {
					
					processResponse(result);
				
				}
				
			}.execute(user, userQube);
			
			// The stats event is sent when the request starts, before its result is known.
			StatsHelper.sendEvent("user_interaction", "editar perfil", "editar perfil", null);
			
		}else{
			
			FNGMessage.showErrorMessage(R.string.fill_user_info);
			
		}
		
	}
	
	/**
	 * On success this clears singupEditing so close() may finish, and sets edited so RESULT_OK is
	 * returned. On failure the form stays open with an error.
	 */
	public void processResponse(Boolean result){
		
		if( result ){
			
			FNGMessage.showSuccessMessage(R.string.saved);
			
			this.singupEditing = false;
			this.edited  = true;
			
			this.close();
			
		}else{
			
			FNGMessage.showErrorMessage(R.string.error_general);
			
		}
	
	}
	
	/**
	 * Returns true when no category is selected, which includes an empty list.
	 */
	public Boolean isCategoriesEmpty(){
		
		for(Category c : categories){
			
			if(c.getSelected()){
				
				return false;
				
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Each tab handler first hides every panel through deselectAllTabs and then shows its own, so
	 * one panel is visible at a time.
	 */
	public void personalClick(View v){
		
		if(!personalTab.isSelected()){
		
			this.deselectAllTabs();
		
			personalTab.setSelected(true);
			personalInfoWrapper.setVisibility(LinearLayout.VISIBLE);
			
		}
		
	}
	
	public void linksClick(View v){
		
		if(!linksTab.isSelected()){
		
			this.deselectAllTabs();
			linksTab.setSelected(true);
			linksWrapper.setVisibility(LinearLayout.VISIBLE);
			
		}
		
	}
	
public void categoriesClick(View v){
		
		if(!categoriesTab.isSelected()){
		
			this.deselectAllTabs();
			categoriesTab.setSelected(true);
			categoriesWrapper.setVisibility(LinearLayout.VISIBLE);
			
		}
		
	}
	
	public void deselectAllTabs(){
		
		personalTab.setSelected(false);
		linksTab.setSelected(false);
		categoriesTab.setSelected(false);
		
		personalInfoWrapper.setVisibility(LinearLayout.GONE);
		linksWrapper.setVisibility(LinearLayout.GONE);
		categoriesWrapper.setVisibility(LinearLayout.GONE);
		
	}
	
	/**
	 * Sends the typed URL as a new Link. A non-null result is appended to userInfo's links and the
	 * input is cleared. A null result keeps the text for a retry. Progress is dismissed in both
	 * cases, and an empty field does nothing.
	 */
	public void addLinkClick(View v){
		
		if(!newLinkUrl.getText().toString().equals("")){
			
			FNGProgress.show();
			
			new AddLinkTask(){

				@Override
				protected void onPostExecute(Link result) {
					
					if(result!=null){
						
						userInfo.getLinks().add(result);
						
						l_adapter.notifyDataSetChanged();
						
						imm.hideSoftInputFromWindow(newLinkUrl.getWindowToken(), 0);
						
						newLinkUrl.setText("");
						
					}
					
					FNGProgress.dismiss();
					
				}
				
			}.execute(new Link(newLinkUrl.getText().toString()));
			
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
	    switch (keyCode) {
	        // Back is consumed and routed through close(), so the same checks also block leaving
	        // by the back key.
	        case KeyEvent.KEYCODE_BACK:
	        	this.close();
	        	return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
        	  close();
              return true;
      }
      return super.onOptionsItemSelected(item);
  }
  
  /**
   * Finishes only when a country and at least one category are set and sign-up editing is off. For
   * example, during sign-up every close shows save_message until a successful save clears the
   * flag. RESULT_OK is set only after a save succeeded.
   */
  private void close(){
	  
	  Boolean categoriesEmpty = isCategoriesEmpty();
      
	  if(countryCode!=null && !countryCode.equals("") && !categoriesEmpty && !this.singupEditing){
		  
		  if(this.edited)
			  setResult(Activity.RESULT_OK);
		  
          finish();
          
	  }else{
		  
		  FNGMessage.showErrorMessage(R.string.save_message);
		  
	  }
  	  
  }

}
