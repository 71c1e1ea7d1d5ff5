/*
 * Shows the profile qube supplied by LibraryController, with its name, image, description, friend
 * and subscription counts and views. Below that is a grid that switches between the qube's
 * showcase content and the library content, and the library view can be filtered by name. Loading
 * is a chain: loadProfile runs LoadLibraryTask, preloadQube fills the header from the cached
 * profile qube, and loadQube then fetches the full qube by id so that loadFullQube can fill the
 * counts and the showcase grid. gridViewContent is the list the adapter displays, and every reload
 * clears it, refills it and then notifies the adapter. Scrolling shows or hides the bottom bar,
 * except while the activity is paused.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetQubeFriendsTask;
import com.tortedex.beqbe.task.GetQubeTask;
import com.tortedex.beqbe.task.LoadLibraryTask;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.views.CustomScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyProfileDetailActivity extends BaseActivity implements
		QubeAdapterReloaderListener {
	private TextView title;
	private TextView description;
	private TextView views;
	private Button commentsButton;
	private Button ratingButton;
	private Button friendsButton;
	private Button boxersButton;
	private ImageView image;

	private GridView gridView;
	private LinearLayout descriptionWrapper;
	private CustomScrollView scrollView;
	
	private LinearLayout scroll;
	
	private LinearLayout noDescriptionShadow;

	private Boolean animating = false;
	private Boolean stopAnimatingBottomBar = false;
	private Boolean infoLoaded = false;

	private EditText librarySearch;

	private Boolean isCatalogue;

	private Qube qube;
	private long qubeId;

	private Button showcaseTab;
	private Button libraryTab;
	private Boolean showcaseSelected;

	QubeGridAdapter qubeAdapter;
	List<Qube> gridViewContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_detail);

		title = (TextView) findViewById(R.id.qube_title);
		description = (TextView) findViewById(R.id.qube_description);
		image = (ImageView) findViewById(R.id.qube_image);

		ratingButton = (Button) findViewById(R.id.qube_rating);
		commentsButton = (Button) findViewById(R.id.qube_comments);
		friendsButton = (Button) findViewById(R.id.qube_friends);
		boxersButton = (Button) findViewById(R.id.qube_boxers);

		views = (TextView) findViewById(R.id.qube_views);

		descriptionWrapper = (LinearLayout) findViewById(R.id.qube_description_wrapper);
		gridView = (GridView) findViewById(R.id.qubeGridViewSimple);
		noDescriptionShadow = (LinearLayout) findViewById(R.id.no_description_shadow);
		
		//Titles del Grid
		libraryTab = (Button) findViewById(R.id.library_tab);
		showcaseTab = (Button) findViewById(R.id.showcase_tab);
		librarySearch = (EditText) findViewById(R.id.library_search);

		LinearLayout libraryTabSeparator = (LinearLayout) findViewById(R.id.library_tab_separator);

		// The library tab is shown and rating and comments are hidden on this screen, while
		// friends stays reachable.
		libraryTab.setVisibility(View.VISIBLE);
		libraryTabSeparator.setVisibility(View.VISIBLE);
		ratingButton.setVisibility(View.GONE);
		commentsButton.setVisibility(View.GONE);
		friendsButton.setVisibility(View.VISIBLE);
		
		// Showcase is the starting tab, which matches loadFullQube filling the grid with showcase
		// content.
		showcaseSelected = true;
		
		gridViewContent = new ArrayList<Qube>();
		qubeAdapter = new QubeGridAdapter(this, R.layout.cell_qube,
				gridViewContent, this);
		gridView.setAdapter(qubeAdapter);

		BottomBarController.getController().addBar();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				Qube qube = gridViewContent.get(pos);

				QubeController.getController().openQubeDetail(qube);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The bar is shown when the first visible item's index is below 2 and there are
				// more than 6 items, or when the grid is empty. Example: first item 0 of 10 shows
				// it. First item 5 of 10 hides it, unless the bar is already animating or the
				// activity is paused. First item 0 of 4 also takes the hide branch, because 4 is
				// not more than 6.
				if ((firstVisibleItem < 2 && totalItemCount > 6)
						|| totalItemCount == 0) {
					BottomBarController.getController().showTranslating();
				} else if (!BottomBarController.getController().isAnimating()
						&& !stopAnimatingBottomBar) {
					BottomBarController.getController().hideTranslating();
				}
			}
		});

		friendsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFriends();
			}
		});
		
		librarySearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//Filter todo el contenido de mi Library
				filterLibraryContents(s.toString());
			}
		});
		
		loadProfile();
	}

	@Override
	protected void onStart() {
		super.onStart();
	  	StatsHelper.onStart(this, "Mi Perfil");
	}
    @Override
    protected void onStop() {
      super.onStop();
      StatsHelper.onStop(this);
    }
	@Override
	protected void onResume() {
		// Cleared before super.onResume so that scroll events after resuming may hide the bar
		// again.
		stopAnimatingBottomBar = false;
		StatsHelper.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Set on pause so that scroll callbacks do not start hiding the bar while the activity is
		// not in the foreground.
		stopAnimatingBottomBar = true;
		StatsHelper.onPause(this);
		super.onPause();
	}

	//MENU
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.my_profile, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case R.id.action_config:
			QubeController.getController().showMyProfileOptions();
			break;
		}

		return true;
	}

	//CLICKS BUTTONS
	public void topHeaderClick(View v) {

	}
	
	public void lastBoxersClick(View v){
		
	}

	public void friendsClick(View v) {
		showFriends();
		StatsHelper.sendEvent("user_interaction", "abrir", "amigos",null);
	}

	public void showcaseClick(View v) {
		// The guard makes a repeated tap on the selected tab do nothing, so no reload or stats
		// event is sent.
		if (!showcaseSelected) {
			showcaseSelected = true;
			libraryTab.setBackgroundResource(R.drawable.tab_bg);
			showcaseTab.setBackgroundResource(R.color.tab_selected);
			librarySearch.setVisibility(View.GONE);
			reloadData();
			StatsHelper.sendEvent("user_interaction", "abrir", "escaparate",null);
		}
	}

	public void libraryClick(View v) {
		if (showcaseSelected) {
			showcaseSelected = false;
			showcaseTab.setBackgroundResource(R.drawable.tab_bg);
			libraryTab.setBackgroundResource(R.color.tab_selected);
			librarySearch.setText("");
			librarySearch.setVisibility(View.VISIBLE);
			reloadData();
			StatsHelper.sendEvent("user_interaction", "abrir", "libreria",null);
		}
	}

	/**
	 * Refills the grid from either the qube's showcase or LibraryController's library content,
	 * depending on the selected tab; qube must be non-null. In the library tab it loads the full
	 * library, not a filtered view.
	 */
	public void reloadData() {
		gridViewContent.clear();
		if (showcaseSelected) {
			//Get the showcaseQubes
			gridViewContent.addAll(qube.getShowcaseContent());
		}else{
			//Get the Librarydata
			gridViewContent.addAll(LibraryController.getController().getLibraryContent());
		}
		
		qubeAdapter.notifyDataSetChanged();
	}

	public void collectionsClick(View view) {
		Intent intent = new Intent(this, MyProfileCollectionsActivity.class);
		intent.putExtra("qube", qube);
		startActivity(intent);
	}

	// Go to the Friends activity
	public void showFriends() {
		// On a null result no screen opens, but the progress indicator is still dismissed. The
		// friends list of LibraryRecord objects is passed under the "qubes" key, with type
		// PROFILE.
		FNGProgress.show();
		new GetQubeFriendsTask() {
			@Override
			protected void onPostExecute(List<LibraryRecord> result) {
				if (result != null) {

					Intent intent = new Intent(MyProfileDetailActivity.this,
							MyProfileFriendsActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("title", String.format(
							getString(R.string.friends_of), qube.getName()));
					bundle.putString("qubeTypes", Qube.PROFILE);
					bundle.putSerializable("qubes", (Serializable) result);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				FNGProgress.dismiss();
			}
		}.execute(qube.getId());
	}

	// LOADERS
	private void loadFirstInfo() {
		// Called twice per load: first with the cached profile qube from preloadQube, then with
		// the fetched qube from loadFullQube. Only a qube with a non-zero id fills the header.
		if (!infoLoaded) {
			infoLoaded = true;
		}
		if (qube != null) {
			if(qube.getId() != 0){
				title.setText(qube.getName());
				ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), image, 50, 50);
				description.setText(qube.getDescription());
	
				// A null or empty description hides both the description block and its shadow.
				if (qube.getDescription() == null
						|| qube.getDescription().equals("")) {
					animating = true;
					descriptionWrapper.setVisibility(View.GONE);
					noDescriptionShadow.setVisibility(View.GONE);
				}
			}
		}

	}

	private void loadProfile() {
		FNGProgress.show();
		//Carga mis librerías y luego el Qube.
		new LoadLibraryTask() {
			@Override
			protected void onPostExecute(List<LibraryRecord> result) {
				// The library must be loaded before preloadQube, because preloadQube reads the
				// profile qube from LibraryController.
				super.onPostExecute(result);
				preloadQube();
			}
		}.execute();
	}

	private void preloadQube() {
		// If the cached qube is null or has id 0, loadQube keeps the previous qubeId, which is 0
		// on the first load.
		qube = LibraryController.getController().getProfileQube();
		loadQube();
		if (qube != null) {
			if(qube.getId() != 0){
				loadFirstInfo();	
			}
		}
	}

	private void loadQube() {
		if (qube != null) {
			if(qube.getId() != 0){
				qubeId = qube.getId();	
			}
		}
		new GetQubeTask() {
			@Override
			protected void onPostExecute(Qube result) {
				// A null result is still stored, so loadFullQube shows the general error and
				// finishes the activity.
				qube = result;
				loadFullQube();
				FNGProgress.dismiss();
			}
		}.execute(qubeId);
	}

	private void loadFullQube() {
		loadFirstInfo();

		if (qube != null) {
			friendsButton.setText(qube.getFriendships_count() + "");
			boxersButton.setText(qube.getSubscriptions_count() + "");

			// The views count is inserted into the localized views format string.
			views.setText(String.format(getString(R.string.views),
					qube.getViews()));

			gridViewContent.clear();
			gridViewContent.addAll(qube.getShowcaseContent());
			qubeAdapter.notifyDataSetChanged();
		} else {
			FNGMessage.showErrorMessage(getString(R.string.error_general));
			finish();
		}
	}

	@Override
	public void reloadAdapter() {
		FNGProgress.show();
		//Recarga el Qube para el contenido
		new GetQubeTask() {
			@Override
			protected void onPostExecute(Qube result) {
				// A failed fetch keeps the previous qube, and the grid is still refilled for the
				// selected tab.
				if (result != null) {
					qube = result;
				}
		 		
		 		reloadData();
		        
		        FNGProgress.dismiss();
			 	
		 	}
		 }.execute(qubeId);
	}
	
	public void filterLibraryContents(String search) {
		List<Qube> filteredQubes = new ArrayList<Qube>();
		List<Qube> content = LibraryController.getController().getLibraryContent();
		
		for(Qube q:content){
			// Matching is a case-insensitive substring test against each library qube's name,
			// which must be non-null. For example, the search "ro" keeps "Robot" and "Micro".
			if(q.getName().toLowerCase().contains(search.toLowerCase())){
				filteredQubes.add(q);
			}
		}
		
		gridViewContent.clear();
		gridViewContent.addAll(filteredQubes);
		qubeAdapter.notifyDataSetChanged();
	}

	//ONACTIVITYRESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reload the profile when request REQUEST_EDIT_PROFILE comes back with RESULT_OK
		if (requestCode == QubeController.REQUEST_EDIT_PROFILE) {
			if(resultCode == RESULT_OK){
			    loadProfile();	
			}
		}
	}
}
