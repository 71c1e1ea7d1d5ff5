/*
 * Shows a profile qube: name, thumbnail, description, friend and subscriber counts, views, and a
 * grid of its showcase qubes. It starts from the "qube" or "qubeId" extra. When a qube with a real
 * id was passed, it fills the header at once. GetQubeTask then fetches the full qube and refreshes
 * the counts and the grid, and a failed fetch closes the screen. Scrolling the grid hides or shows
 * the shared bottom bar through BottomBarController. The friends button loads the profile's
 * friends into GenericQubeListActivity, and header taps open more info or the collections list.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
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
import com.tortedex.beqbe.task.UpdateQubeLastAccessTask;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.views.CustomScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileDetailActivity extends BaseActivity implements QubeAdapterReloaderListener {

	private Qube qube;
	private Long qubeId;
	private CustomScrollView scrollView;

	private Button ratingButton;
	private Button commentsButton;
	private Button friendsButton;
	private Button boxersButton;
	private ImageView image;
	private TextView views;

	private TextView title;
	private TextView description;
	private LinearLayout descriptionWrapper;

	private LinearLayout noDescriptionShadow;

	@SuppressWarnings("unused")
	private Boolean isCatalogue;

	private Boolean animating = false;
	/**
	 * True while the activity is paused; it only blocks hiding the bottom bar, not showing it.
	 */
	private Boolean stopAnimatingBottomBar = false;

	@SuppressWarnings("unused")
	private LinearLayout scroll;
	private Boolean infoLoaded = false;

	GridView gridView;
	QubeGridAdapter g_adapter;
	/**
	 * The grid's data. loadFullQube refills this same list in place and notifies the adapter,
	 * rather than replacing it.
	 */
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

		Bundle extras = getIntent().getExtras();
		qube = (Qube) extras.get("qube");
		// The extra may be absent, which leaves null. loadQube overrides it with the passed qube's
		// id when that id is set and not 0.
		qubeId = (Long) extras.get("qubeId");

		ratingButton.setVisibility(View.GONE);
		commentsButton.setVisibility(View.GONE);
		friendsButton.setVisibility(View.VISIBLE);

		gridViewContent = new ArrayList<Qube>();
		g_adapter = new QubeGridAdapter(this, R.layout.cell_qube, gridViewContent, this);
		gridView.setAdapter(g_adapter);
		BottomBarController.getController().addBar();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				QubeController.getController().openQubeDetail(gridViewContent.get(position));
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with a non-empty grid and item 3 first visible, the bar hides
				// unless it is already animating or the screen is paused. With item 0 or 1 first
				// visible, it is always shown.
				if(firstVisibleItem >= 2 && totalItemCount != 0) {
					if(!BottomBarController.getController().isAnimating() && !stopAnimatingBottomBar) {
						BottomBarController.getController().hideTranslating();
					}
				} else {
					BottomBarController.getController().showTranslating();
				}
			}
		});

		friendsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFriends();
			}
		});

		preloadQube();

	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Perfil Detalle");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatsHelper.onStop(this);
	}

	@Override
	protected void onResume() {
		// Clears the flag before super so scroll events after resuming may hide the bar again.
		stopAnimatingBottomBar = false;
		StatsHelper.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopAnimatingBottomBar = true;
		StatsHelper.onPause(this);
		super.onPause();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, handled or not.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {

		case R.id.action_options:

			// Until GetQubeTask returns, this is the qube passed in the intent, which may be null.
			QubeController.getController().showProfileOptions(qube, this);
			break;
		default:

			break;
		}

		return true;
	}

	public void showcaseClick(View v) {

	}

	public void lastBoxersClick(View v) {

	}

	public void topHeaderClick(View v) {

		Intent i = new Intent(this, QubeDetailMoreInfoActivity.class);
		i.putExtra("qube", qube);
		startActivity(i);
	}

	public void friendsClick(View v) {
		showFriends();
	}

	public void collectionsClick(View v) {
		Intent intent = new Intent(this, ProfileCollectionsActivity.class);
		intent.putExtra("qube", qube);
		startActivity(intent);
	}

	public void showFriends() {

		FNGProgress.show();
		// The progress is dismissed in both cases. A null result just opens nothing and shows no
		// message.
		new GetQubeFriendsTask() {

			@Override
			protected void onPostExecute(List<LibraryRecord> result) {
				if(result != null) {
					Intent intent = new Intent(ProfileDetailActivity.this, GenericQubeListActivity.class);
					Bundle b = new Bundle();
					b.putString("title", String.format(
							getString(R.string.friends_of), qube.getName()));
					b.putString("qubeTypes", Qube.PROFILE);
					b.putSerializable("qubes", (Serializable) result);
					intent.putExtras(b);
					startActivity(intent);
				}
				FNGProgress.dismiss();
			}
		}.execute(qube.getId());
	}

	/**
	 * Fills the header from the current qube and skips a qube with id 0. It runs twice, with the
	 * passed qube from preloadQube and with the fetched one from loadFullQube.
	 */
	private void loadFirstInfo() {
		if(!infoLoaded) {
			infoLoaded = true;
		}
		if(qube != null && qube.getId() != 0) {
			title.setText(qube.getName());

			getSupportActionBar().setTitle(qube.getName());
			getSupportActionBar().setSubtitle(R.string.profile);

			ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), image, 50, 50);
			description.setText(qube.getDescription());

			// An empty or missing description hides both its wrapper and its shadow.
			if(qube.getDescription()==null||qube.getDescription().equals("")) {
				animating = true;
				descriptionWrapper.setVisibility(View.GONE);
				noDescriptionShadow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The fetch starts first. When the passed qube has a real id, the header is filled at once
	 * instead of waiting for the fetch.
	 */
	private void preloadQube(){
		loadQube();
		if(qube != null && qube.getId() != null && qube.getId() != 0) {
			loadFirstInfo();
		}
	}

	private void loadQube(){
		FNGProgress.show();

		// The passed qube's id wins over the qubeId extra. If neither is set, the fetch runs with
		// a null id.
		if(qube != null && qube.getId() != null && qube.getId() != 0) {
			qubeId = qube.getId();
		}

		// Last access is recorded only for qubes already in the user's library.
		if(LibraryController.getController().getLibraryRecordWithId(qubeId)!=null){
			new UpdateQubeLastAccessTask().execute(qubeId);
		}

		new GetQubeTask() {

			@Override
			protected void onPostExecute(Qube result) {
				// On failure the error message dismisses the progress and the screen closes.
				if(result != null) {
					qube = result;
					loadFullQube();
					FNGProgress.dismiss();
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
					finish();
				}
			}
		}.execute(qubeId);


	}

	private void loadFullQube() {

		// Runs again with the fetched qube so the header shows its data.
		loadFirstInfo();

		// Appending an empty string turns each count into text for setText.
		friendsButton.setText(qube.getFriendships_count()+"");
		boxersButton.setText(qube.getSubscriptions_count()+"");

		views.setText(String.format(getString(R.string.views), qube.getViews()));
		gridViewContent.clear();
		// Replaces the grid's content with the fetched showcase, so repeated loads never pile up
		// entries.
		gridViewContent.addAll(qube.getShowcaseContent());
		g_adapter.notifyDataSetChanged();
	}

	@Override
	public void reloadAdapter() {
		g_adapter.notifyDataSetChanged();
	}
}
