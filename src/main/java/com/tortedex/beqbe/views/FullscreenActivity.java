/*
 * Shows a 21-by-21 grid of cubes in a fixed-size RecyclerView, with cells sized so three columns
 * and five rows fill the area measured by the CubeMenuController. From the grid the user can open
 * categories, search, open cube and profile screens, and drag a cube onto a save target. Grid data
 * arrives asynchronously: methods ask MyIntentService for a grid or a save, and the receiver,
 * registered in onResume and unregistered in onPause, copies the result into the shared CubesGrid
 * the adapter reads and then hides the progress dialog. The fields recenter, catPending,
 * positionToSave and selectedCats carry state from a request to its later broadcast or dialog
 * callback.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.MainGridAdapter;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.controllers.GridController;
import com.tortedex.beqbe.customlisteners.MyDragListener;
import com.tortedex.beqbe.customviews.FixedGridLayoutManager;
import com.tortedex.beqbe.customviews.SnappyRecyclerView;
import com.tortedex.beqbe.customviews.SquareImageView;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.dialogs.LoginDialogFragment;
import com.tortedex.beqbe.dialogs.RegisterDialogFragment;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.CubeGrid;
import com.tortedex.beqbe.model.CubesGrid;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

import java.io.File;

public class FullscreenActivity extends ProgressDialogActivity implements View.OnClickListener,
		CustomConfirmationDialog.CustomConfirmationDialogListener, MainGridAdapter.OnItemClickListener,
		MainGridAdapter.OnItemLongClickListener, MainGridAdapter.OnItemDraggedListener,
		GridOptionsDialogFragment.GridOptionsListener, LoginDialogFragment.LoginDialogListener,
		RegisterDialogFragment.RegisterDialogListener {

	/**
	 * Called by the drag listener when a cube is dropped on a save target; setViewAux supplies the
	 * implementation.
	 */
	public interface OnCubeDropped {
		void onCubeDropped(int id, boolean finished);
	}

	/**
	 * Key under which onSaveInstanceState stores the layout manager state and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";
	/**
	 * Handles GET_GRID and SAVE_CUBE results. It is built in onCreate but only listens between
	 * onResume and onPause, so results sent while paused are not delivered to it.
	 */
	private BroadcastReceiver mBcastReceiver;
	public Tracker mTracker;

	public SnappyRecyclerView recyclerView;
    /**
     * The adapter holds this same instance, so received grids are copied into it in place;
     * assigning a new list after the adapter exists would leave the adapter showing the old one.
     */
    private CubesGrid cubes = new CubesGrid();
    private MainGridAdapter mAdapter;

	/**
	 * Set by onSaveInstanceState; onResume recentres the grid only while this is false.
	 */
	private boolean savedState = false;

	/**
	 * Adapter position of the last long-pressed cube, or -1 before any long press; a successful
	 * SAVE_CUBE marks the cube at this position as saved.
	 */
	private int positionToSave = -1;
	/**
	 * saveCube is the drop area, viewAux is a copy of the dragged cube's item view placed inside
	 * it, and imageViewAux and titleAux are that copy's image and title.
	 */
	private RelativeLayout saveCube;
	private View viewAux;
	private SquareImageView imageViewAux;
	private TextView titleAux;

	private FixedGridLayoutManager mLayoutManager;
	/**
	 * When true, a newly received grid that differs from the current one is scrolled to its
	 * centre.
	 */
	private boolean recenter;
	/**
	 * Set when onCreate requests a category grid from the intent, so the following onResume does
	 * not also request the home grid; onResume clears it.
	 */
	private boolean catPending = false;
	private CubeMenuController cubeMenuController;

	/**
	 * Categories picked in the options dialog through onCatToggled; onSearchCategories consumes
	 * and then clears them.
	 */
	private Categories selectedCats = new Categories();
	/**
	 * Whether the shown grid is a category grid, as reported by the last GET_GRID broadcast. It
	 * picks the joystick image and makes Back load the home grid.
	 */
	private boolean isCatGrid = false;
	private int xScroll;
	private int yScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		// The controller must exist before the cell sizes below, because they are derived from its
		// width and height.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.saveCubeParent).getParent();
		if (cubeMenuController == null){
			cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);
		}

		// A cache read that yields null falls back to an empty grid. Missing categories are
		// fetched in the background, but only when a cache file exists.
		File CACHED_FILE = new File(getFilesDir(), "grid_cache.json");
		if (CACHED_FILE.exists()) {
			cubes = GridController.getInstance().getGrid(CACHED_FILE);
			if (cubes == null) {
				cubes = new CubesGrid();
			}
			Categories cats = CategoriesController.getInstance(this).getCategories();
			if (cats == null || cats.isEmpty()) {
				MyIntentService.startGettingCats(this);
			}
		}

		// For a 1080 by 1800 area, each cell is 360 by 360 and the whole grid measures 7560 by
		// 7560.
		int colWidth = cubeMenuController.width / 3;
		int colHeight = cubeMenuController.height / 5;

		//grid dimensions
		int layWidth = colWidth * 21;
		int layHeight = colHeight * 21;

		//scroll values
		yScroll = 8 * colHeight;
		// These are the offsets centerRecycler scrolls by. With 3 visible columns, moving 9
		// columns right shows columns 9 to 11, so column 10, the middle of 21, is in the centre.
		// Likewise, with 5 visible rows, moving 8 rows down shows rows 8 to 12, centring row 10.
		// With the example sizes, yScroll is 2880 and xScroll is 3240 plus 2dp.
		xScroll = 9 * colWidth + Util.dpToPx(2.0);

		findViewById(R.id.cubeSearchBtn).setOnClickListener(this);
		findViewById(R.id.closeSearch).setOnClickListener(this);

		setViewAux();

		mAdapter = new MainGridAdapter(cubes, colWidth, colHeight,
				this, this, this);
		recyclerView = (SnappyRecyclerView) findViewById(R.id.customGrid);
		recyclerView.setColWidth(colWidth);
		recyclerView.setColHeight(colHeight);
		recyclerView.setHasFixedSize(true);
		// The layout manager receives 21 columns and the full grid size explicitly. These must
		// agree with the 21 used for layWidth, layHeight and the scroll offsets.
		mLayoutManager = new FixedGridLayoutManager();
		mLayoutManager.setTotalColumnCount(21);
		recyclerView.setLayoutManager(mLayoutManager);
		mLayoutManager.setMeasuredDimension(layWidth, layHeight);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);

		// A nonzero category extra requests that category's grid and sets recenter and catPending.
		// reload_cubes empties the cached grid; without a category, onResume then finds it empty
		// and fetches the home grid.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			if (b.getInt("category", 0) != 0) {
				recenter = true;
				catPending = true;
				showProgressDialog("");
				MyIntentService.startGettingGridCubes(this, b.getInt("category"));
			}
			if (b.getBoolean("reload_cubes", false) && cubes != null) {
				cubes.clear();
			}
		}

		//Broadcast receiver
		mBcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.tortedex.beqbe.services.action.GET_GRID".equals(intent.getAction())) {
					if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
						Toast.makeText(context, R.string.error_obtener_grid,
								Toast.LENGTH_SHORT).show();
					} else {
						// The controller is told about the grid type only when it changes.
						if (isCatGrid != intent.getBooleanExtra("is_cat", false)) {
							isCatGrid = intent.getBooleanExtra("is_cat", false);
							if (cubeMenuController != null) {
								cubeMenuController.setIsCatGrid(isCatGrid);
							}
						}
						if (isCatGrid) {
							cubeMenuController.setHomeImageInJoystick();
						} else {
							cubeMenuController.setCenterImageInJoystick();
						}
						boolean fromCache = intent.getBooleanExtra("com.tortedex.beqbe.FROM_CACHE", false);
						if (fromCache) {

						}
						// A grid is applied only when it is non-null and differs from the current
						// content, so an identical reply neither redraws nor recentres.
						CubesGrid c = (CubesGrid) intent.getSerializableExtra("qubes_grid");
						if (c != null && !c.equals(cubes)) {
							cubes.clear();
							cubes.addAll(c);
							mAdapter.notifyDataSetChanged();
							if (recenter) {
								centerRecycler();
							}
						}
					}
				} else if ("com.tortedex.beqbe.services.action.SAVE_CUBE".equals(intent.getAction())) {
					if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
						if (intent.hasExtra("cube_exists")) {
							Toast.makeText(context, intent.getStringExtra("cube_exists"), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, R.string.error_guardar_cubo, Toast.LENGTH_SHORT).show();
						}
					} else {
						// positionToSave indexes the grid as it stands now, using the position
						// recorded by the last long press.
						if (positionToSave > -1) {
							CubeGrid cube = cubes.get(positionToSave);
							cube.saved_by_user = true;
							mAdapter.notifyItemChanged(positionToSave);
						}
						Toast.makeText(context, R.string.exito_guardar_cubo, Toast.LENGTH_SHORT).show();
					}
				}
				// Runs after every broadcast, error or success, so the dialog from the request is
				// always dismissed.
				hideProgressDialog();
			}
		};
	}

	/**
	 * Rebuilds the controller if needed, reloads the joystick position and restores the grid's
	 * scroll state saved under BUNDLE_RECYCLER_LAYOUT.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (cubeMenuController == null){
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.saveCubeParent).getParent();
			cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);
		}
		cubeMenuController.getJoystickPos();

		if (savedInstanceState != null) {
			// Restore state for RecyclerView
			Parcelable savedRecyclerLayoutState = savedInstanceState
					.getParcelable(BUNDLE_RECYCLER_LAYOUT);
			recyclerView.getLayoutManager().onRestoreInstanceState(
					savedRecyclerLayoutState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.savedState = true;

		outState.putParcelable(BUNDLE_RECYCLER_LAYOUT,
                recyclerView.getLayoutManager().onSaveInstanceState());
	}

	/**
	 * Builds the hidden drag overlay inside the save area and attaches one shared drop listener to
	 * the overlay, the large save button and the save area.
	 */
	private void setViewAux(){
		saveCube = (RelativeLayout) findViewById(R.id.saveCubeParent);
		viewAux = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.qube_list_item_drag, saveCube, false);
		imageViewAux = (SquareImageView) viewAux.findViewById(R.id.imageView2);
		titleAux = (TextView) viewAux.findViewById(R.id.qube_title);
		viewAux.setTag("cube_to_save");
		saveCube.addView(viewAux);

		Drawable draw;
		// Context.getDrawable(int) needs API 21. This branch uses it only above LOLLIPOP; older
		// versions use the Resources call.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
			draw = getDrawable(R.drawable.blue_bg_border);
		} else{
			draw = getResources().getDrawable(R.drawable.blue_bg_border);
		}

		// A logged-in user's drop starts a save, which later answers with a SAVE_CUBE broadcast.
		// Otherwise a confirmation dialog asks the user to log in.
		MyDragListener dragListener = new MyDragListener(draw, imageViewAux, new FullscreenActivity.OnCubeDropped() {
			@Override
			public void onCubeDropped(int id, boolean finished) {
				if (isUserLogedIn()) {
					MyIntentService.startSavingCubeFromGrid(FullscreenActivity.this, id, finished);
				} else{
                    CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
                    dialog.show(FullscreenActivity.this.getSupportFragmentManager(), "log in");
                }
			}
		});

		viewAux.setOnDragListener(dragListener);
		viewAux.setVisibility(View.INVISIBLE);
		findViewById(R.id.guardar_cubo_big).setOnDragListener(dragListener);
		saveCube.setOnDragListener(dragListener);
	}

	/**
	 * Jumps to position 0, the top-left cell, and then posts the smooth scroll so it starts from
	 * that origin once the jump has been laid out. Without the jump, the fixed offsets would be
	 * added to the current scroll position.
	 */
	public void centerRecycler(){
		mLayoutManager.scrollToPosition(0);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				recyclerView.smoothScrollBy(xScroll,
						yScroll);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (cubeMenuController == null){
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.saveCubeParent).getParent();
			cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);
		}
		// Reloads the joystick position on each resume, and recreates the controller if it is
		// missing.
		cubeMenuController.getJoystickPos();

		//prepare the broadcast listener
		IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_GRID");
		filter.addAction("com.tortedex.beqbe.services.action.SAVE_CUBE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver,
				filter);

		// An empty grid triggers a load of the home grid (category 0), recentred when it arrives,
		// unless a category grid was just requested in onCreate.
		if ((cubes == null || cubes.isEmpty()) && !catPending) {
			recenter = true;
			showProgressDialog(null);
			MyIntentService.startGettingGridCubes(this, 0);
		}
		// Cleared here so only the first resume after a category request in onCreate skips the
		// home-grid fetch.
		catPending = false;

		if (!savedState){
			centerRecycler();
		}
	}

	/**
	 * Stores the menu position, hides the joystick, dismisses any progress dialog and stops
	 * receiving broadcasts until the next onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (cubeMenuController != null){
			cubeMenuController.updateCubeMenuPosition();
			cubeMenuController.toggleJoystick(false);
		}

		hideProgressDialog();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back first leaves a category grid by loading the home grid (id 0), then closes an open
	 * search panel, and only otherwise leaves the activity.
	 */
	@Override
	public void onBackPressed(){
		if (isCatGrid){
			showProgressDialog(null);
			MyIntentService.startGettingGridCubes(this, 0);
		} else if (findViewById(R.id.searchParent).isShown()){
			cubeMenuController.setCenterImageInJoystick();
			findViewById(R.id.searchParent).setVisibility(View.GONE);
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// isVisible is never changed, so every click handled here ends by hiding the joystick.
		boolean isVisible = false;
		switch (v.getId()){
			case R.id.cubeSearchBtn:
				EditText searchEdit = (EditText) findViewById(R.id.cubeSearchEdit);
				// Only a completely empty field is rejected. A field holding only spaces passes
				// and sends an empty trimmed string.
				if (searchEdit.getText().length() != 0){
					String searchText = searchEdit.getText().toString().trim();
					Intent search = new Intent(this, SearchActivity.class);
					search.putExtra("com.tortedex.beqbe.STRING_TO_SEARCH", searchText);

					mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("Action")
									.setAction("Busqueda")
									.build()
					);

					startActivity(search);
				} else {
					Toast.makeText(this, R.string.texto_busqueda, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.closeSearch:
				cubeMenuController.setCenterImageInJoystick();
				findViewById(R.id.searchParent).setVisibility(View.GONE);
				break;
		}
		cubeMenuController.toggleJoystick(isVisible);
	}

	/**
	 * joystickResourceId selects the action, from 0 to 14. Cases 8 and 12 open the same profile
	 * view, as do 9 and 11. For example, id 3 when logged out shows the login dialog instead of
	 * opening the camera.
	 */
	@Override
	public void onItemClicked(int position, int joystickResourceId) {
		boolean isUserLogedIn = true;
		// Types 0, 1, 6 and 7 are available without logging in
		if (joystickResourceId != 0
				&& joystickResourceId != 1
				&& joystickResourceId != 6
				&& joystickResourceId != 7
				&& !isUserLogedIn()) {
			isUserLogedIn = false;
		}
		if (isUserLogedIn) {
			switch (joystickResourceId) {
				case 0:
					if (cubeMenuController.isCubeOpen) {
						cubeMenuController.toggleJoystick(false);
					}

					// Closes an open cube menu first, then loads the grid of the clicked cube's
					// category.
					getGridCat(cubes.get(position).id, cubes.get(position).name);
					break;
				case 1:
					centerRecycler();
					break;
				case 2:
					cubeMenuController.openCameraPhoto(false);
					break;
				case 3:
					cubeMenuController.openCameraPhoto(true);
					break;
				case 4:
					openAudioActivity();
					break;
				case 5:
					openTextActivity();
					break;
				case 6:
					openCubeActivity(cubes.get(position).id);
					break;
				case 7:
					Categories cats = CategoriesController.getInstance(this).getCategories();

					DialogFragment newFragment = GridOptionsDialogFragment.getInstance(cats);
					newFragment.show(getSupportFragmentManager(), "options");
					break;
				case 8:
					cubeMenuController.openProfileActivity(false);
					break;
				case 9:
					cubeMenuController.openProfileActivity(true);
					break;
				case 10:
					openProfileActivityFollowers();
					break;
				case 11:
					cubeMenuController.openProfileActivity(true);
					break;
				case 12:
					cubeMenuController.openProfileActivity(false);
					break;
				case 13:
					openProfileActivityCollections();
					break;
				case 14:
					openProfileActivityFollowing();
					break;
			}
		} else{
			CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
			dialog.show(getSupportFragmentManager(), "log in");
		}
	}

	/**
	 * A user counts as logged in only when a nonzero user id and a non-empty auth token are both
	 * stored.
	 */
	private boolean isUserLogedIn(){
		SharedPreferences sp = getSharedPreferences("MyApp_Settings",
				Context.MODE_PRIVATE);
		int user_id = sp.getInt("com.tortedex.beqbe.USER_ID", 0);
		String auth_token = sp.getString("auth_token", null);

		if (user_id == 0 || TextUtils.isEmpty(auth_token)){
			return false;
		} else{
			return true;
		}
	}

	/**
	 * Sets recenter so the new grid is centred when it arrives. The analytics label joins id and
	 * name with no separator, so 12 and "Music" give "12Music".
	 */
	private void getGridCat(int id, String cat){
		recenter = true;
		showProgressDialog(null);

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("Pulsar Categoría")
						.setLabel(id + cat)
						.build()
		);

		MyIntentService.startGettingGridCubes(this, id);
	}

	/**
	 * Each profile opener starts the user's own profile with one flag selecting the tab to show.
	 */
	private void openProfileActivityCollections() {
		Intent in = new Intent(this, ProfileActivityMain.class);
		in.putExtra("com.tortedex.beqbe.IS_MINE", true);
		in.putExtra("go_to_collections", true);
		startActivity(in);
	}

	private void openProfileActivityFollowers() {
		Intent in = new Intent(this, ProfileActivityMain.class);
		in.putExtra("com.tortedex.beqbe.IS_MINE", true);
		in.putExtra("go_to_followers", true);
		startActivity(in);
	}

	private void openProfileActivityFollowing() {
		Intent in = new Intent(this, ProfileActivityMain.class);
		in.putExtra("com.tortedex.beqbe.IS_MINE", true);
		in.putExtra("go_to_following", true);
		startActivity(in);
	}

	/**
	 * Opens the cube with the given id in the web view screen.
	 */
	private void openCubeActivity(int id) {
		Intent i = new Intent(this, CubeActivityWebView.class);
		i.putExtra("com.tortedex.beqbe.CUBE_ID", id);
		startActivity(i);
	}

	private void openAudioActivity(){
		Intent i = new Intent(this, CubeFragmentActivity.class);
		i.putExtra("open_audio", true);
		startActivity(i);
	}

	private void openTextActivity(){
		Intent i = new Intent(this, CubeFragmentActivity.class);
		i.putExtra("open_text", true);
		startActivity(i);
	}

	/**
	 * Makes the save area visible and copies the pressed cell's thumbnail, title, position and
	 * size into the overlay so it matches the cell. The position is remembered for the save
	 * result.
	 */
	@Override
	public void onItemLongClicked(int position,
                                  MainGridAdapter.CubeViewHolder viewHolder) {
		saveCube.setVisibility(View.VISIBLE);

		View viewHolderView = viewHolder.itemView;
		Drawable drawAux = viewHolder.thumb.getDrawable();
		String stringaux = viewHolder.title.getText().toString();

		imageViewAux.setImageDrawable(drawAux);
		titleAux.setText(stringaux);

		float x = viewHolderView.getX();
		float y = viewHolderView.getY();

		viewAux.setX(x);
		viewAux.setY(y);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewAux.getLayoutParams();
		lp.height = viewHolderView.getHeight();
		lp.width = viewHolderView.getWidth();

		positionToSave = position;
	}

	/**
	 * Forwards every drag event to the overlay so its drop listener sees them, and gives the
	 * overlay the blue border when the drag enters.
	 */
	@Override
	public void onAdapterItemDragged(View v, DragEvent event) {
		viewAux.dispatchDragEvent(event);
		int action = event.getAction();
		switch (action) {
			case DragEvent.ACTION_DRAG_ENTERED:
				Drawable draw;
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
					draw = getDrawable(R.drawable.blue_bg_border); // requires API 21
				} else{
					draw = getResources().getDrawable(R.drawable.blue_bg_border);
				}
				viewAux.setBackground(draw);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDialogAccederClick(String email, String password) {
	}

	@Override
	public void onDialogAccederClick(User user) {

	}

	/**
	 * Opens HomeActivity.
	 */
	@Override
	public void onDialogOkClick() {
		Intent in = new Intent(this, HomeActivity.class);
		startActivity(in);
	}

	@Override
	public void onPrivacyPressed() {
		
	}

	@Override
	public void onConditionsPressed() {
		
	}

	@Override
	public void onForgotPassClicked() {

	}

	/**
	 * Loads the home grid (id 0), the same request Back uses to leave a category grid.
	 */
	@Override
	public void onTodosClicked() {
		showProgressDialog("");
		MyIntentService.startGettingGridCubes(this, 0);
	}

	/**
	 * One selected category is requested by its id. Otherwise the ids are joined with commas and
	 * trailing commas are stripped, so 3 and 7 become "3,7", and no selection sends "". The
	 * selection is cleared after each search.
	 */
	@Override
	public void onSearchCategories() {
		showProgressDialog("");
		if (selectedCats.size() == 1) {
			MyIntentService.startGettingGridCubes(this, selectedCats.get(0).id);
		} else {
			StringBuilder catsStr = new StringBuilder("");
			for (Category cat : selectedCats) {
				catsStr.append(cat.id);
				catsStr.append(",");
			}
			String cats = catsStr.toString().replaceAll("(,)*$", "");
			MyIntentService.startGettingGridCubesFromCats(this, cats);
		}

		selectedCats.clear();
	}

	/**
	 * Relies on cat.selected already holding the new state when this is called.
	 */
	@Override
	public void onCatToggled(Category cat) {
		if (cat.selected) {
			selectedCats.add(cat);
		} else {
			selectedCats.remove(cat);
		}
	}
}
