/*
 * Shows the main screen: a paged, pull-to-refresh grid of qubes, filtered by a category chosen in
 * a side drawer, with an optional banner. Background tasks load the categories and the qubes, and
 * their callbacks change the lists that the two adapters are bound to, then notify those adapters.
 * Paging state is held in currentPage, loading and loadGeneration. loadQubes requests the next
 * page, and scrolling to the end, a refresh or a category change triggers it, while reloadQubes
 * resets everything to page 1. reloadData applies each non-empty page to the grid and places a
 * banner taken from the loaded qubes.
 */
package com.tortedex.beqbe;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.briveria.progress.FNGProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tortedex.beqbe.cell.adapters.NavDrawerListAdapter;
import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.controller.ActivityController;
import com.tortedex.beqbe.controller.BannerController;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Banner;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetCategoriesTask;
import com.tortedex.beqbe.task.GetQubesAtPageTask;
import com.tortedex.beqbe.task.LoadLibraryTask;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements QubeAdapterReloaderListener {
	
	/**
	 * Backing list of the grid adapter; pages are appended to it and it is cleared on every
	 * reload, so grid positions index straight into it.
	 */
	private List<Qube> qubes;
	/**
	 * Backing list of the drawer adapter; once categories have loaded, position 0 holds the
	 * all-categories entry with id 0.
	 */
	private List<Category> categories;
	/**
	 * Next page number to request; loadQubes bumps it right after starting a request, so while a
	 * response is pending it is already one ahead.
	 */
	private int currentPage;
	private QubeGridAdapter g_adapter;
	private NavDrawerListAdapter navAdapter;
	/**
	 * True while a scroll-triggered page is in flight; it blocks further scroll loads and is
	 * cleared by reloadData or reloadQubes.
	 */
	private Boolean loading;
	private LinearLayout loadingFooter;
	private GridView gridView;
	private LinearLayout emptyQubesWrapper;
	/**
	 * Category id sent with each page request; 0 matches the all-categories entry that
	 * loadCategories puts first.
	 */
	long selectedCategoryId = 0;
	String regid;
	private DrawerLayout drawerLayout;
	private ListView listSliderMenu;
	private SherlockActionBarDrawerToggle drawerToggle;
	private PullToRefreshGridView pullToRefreshView;
	/**
	 * Banner view currently shown, or null; reloadData only adds a banner while this is null.
	 */
	private View banner;
	/**
	 * Bumped by each reloadQubes; a page response whose captured value differs is dropped, so
	 * results for an old category or an earlier refresh never reach the new list.
	 */
	private int loadGeneration = 0;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        listSliderMenu = (ListView) findViewById(R.id.listSliderMenu);
        loadingFooter = (LinearLayout) findViewById(R.id.loading_footer);
        emptyQubesWrapper = (LinearLayout) findViewById(R.id.empty_qubes_wrapper);
        pullToRefreshView = (PullToRefreshGridView) findViewById(R.id.qubeGridView);
        gridView = pullToRefreshView.getRefreshableView();
        
        //Establecemos la actividad actual como la principal
        ActivityController.getController().setMainActivity(this);
        
        //Registra el dispositivo solo si Google Play Services está disponible
		if (UserController.getController().checkPlayServices()) UserController.getController().registerDeviceIfNeeded();
        
        categories = new ArrayList<Category>();
        navAdapter = new NavDrawerListAdapter(HomeActivity.this, R.layout.cell_menu_category, categories);
        listSliderMenu.setAdapter(navAdapter);
        qubes = new ArrayList<Qube>();
        g_adapter = new QubeGridAdapter(this, R.layout.cell_qube, qubes, this);
        gridView.setAdapter(g_adapter);
        currentPage = 1;
      
        loading = false;
        
        // Position 0 is checked because the starting category id is 0, the all entry that
        // loadCategories inserts at the top.
        listSliderMenu.setItemChecked((int) selectedCategoryId, true);
        loadCategories();
        
        BottomBarController.getController().addBar();
        
        // The progress overlay stays up until the first page is applied in reloadData or found
        // empty in loadQubes.
        FNGProgress.show();
        
        //Si el usuario está logueado carga la biblioteca antes de cargar los Qubes
        if (UserController.getController().isUserLogued()) {
            // When the user is logged in, qubes are requested only after the library task has
            // finished, so the first page is fetched after the library.
            new LoadLibraryTask() {
                @Override
                protected void onPostExecute(List<LibraryRecord> result) {
                	super.onPostExecute(result);
                	loadQubes();
                }
            }.execute();			
		} else {
			loadQubes();
		}
        
        // A launch URI opens the matching qube on top of the list.
        Uri uri = getIntent().getData();
		if (uri != null) {
			QubeController.getController().openQubeWithUri(uri);
		}
        
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				reloadQubes();
			}
		});

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	   
        	   @Override
        	   public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        		   // Grid positions map one to one onto qubes because the adapter is backed by
        		   // that list.
        		   QubeController.getController().openQubeDetail(qubes.get(position));
        	   }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is on screen, e.g. 20 items with last visible position
                // 19; the non-zero check keeps an empty grid from paging, and the loading flag
                // lets only one scroll request run at a time.
                if(gridView.getLastVisiblePosition()+1 == totalItemCount && totalItemCount != 0)
                if(loading == false){
                	loading = true;
                	
                	loadingFooter.setVisibility(View.VISIBLE);
                	
                	loadQubes();
                }
            }
        });
        
        //Método para que cuelgue el menú lateral
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // The drawer callbacks invalidate the options menu so it is rebuilt for the open or closed
        // state.
        drawerToggle = new SherlockActionBarDrawerToggle(HomeActivity.this, drawerLayout, R.drawable.ic_drawer, R.string.categories, R.string.app_name) {
        	
            public void onDrawerClosed(View view) {
               
            	
            	supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {

            	
            	supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        
        listSliderMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				FNGProgress.show();
				
				// Drawer positions index categories directly, so position 0 picks the all entry
				// with id 0.
				Category category = categories.get(position);
				selectedCategoryId = category.getId();
				
				// The id must be set before reloading because loadQubes reads it when it starts
				// the request.
				reloadQubes();
				
				//Marcamos la categoría seleccionada y cerramos el menú lateral
				listSliderMenu.setItemChecked(position, true);
				navAdapter.setPositionActive(position);
				drawerLayout.closeDrawer(listSliderMenu);
				navAdapter.notifyDataSetChanged();
			}
        });

    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        // The home button toggles the drawer instead of navigating up; other items go to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(listSliderMenu)) {
                drawerLayout.closeDrawer(listSliderMenu);
            } else {
                drawerLayout.openDrawer(listSliderMenu);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Syncing after creation and state restore makes the toggle icon match whether the drawer
    	// is open.
    	drawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
	@Override
    protected void onStart() {
        super.onStart();
        StatsHelper.onStart(this, "Listado de Qubes");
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
		
		BottomBarController.getController().showTranslating();
		
        //Mira en el servidor si tiene notificaciones sin leer
        UserController.getController().checkForUnreadNotifications();
		
		// When the user is not logged in, the login opens. Otherwise a flag raised by the library
		// controller forces one reload, and the flag is cleared first so later resumes don't
		// reload again.
		if (!UserController.getController().isUserLogued()) {
			BottomBarController.getController().openLogin();
		} else if (LibraryController.getController().mustReloadQubes()) {
			FNGProgress.show();
			LibraryController.getController().setMustReloadQubes(false);
			reloadQubes();
		} 
		
	}
    
    @Override
    protected void onPause() {
    	StatsHelper.onPause(this);
        super.onPause();
    }
    
    public void loadCategories(){
    	// Each result replaces the list, then an entry with id 0 is put first to stand for all
    	// categories; this code sets no other field on it.
    	new GetCategoriesTask(){
            protected void onPostExecute(List<Category> result) {
                categories.clear();
                categories.addAll(result);
                Category allCategory = new Category();
                allCategory.setId(0L);
                categories.add(0, allCategory);
                navAdapter.notifyDataSetChanged();
            }
        }.execute();
    }
    
    public void reloadQubes(){
    	emptyQubesWrapper.setVisibility(View.GONE);
    	// Bumping the generation before loading makes any response still pending from earlier
    	// requests be ignored.
    	loadGeneration++;
    	currentPage = 1;
        loading = false;
        loadingFooter.setVisibility(View.GONE);
        // The list is cleared without notifying the adapter; the grid redraws when the first new
        // page is applied in reloadData.
        qubes.clear();
    	loadQubes();
    	// Dropping the banner lets reloadData choose one from the new results.
    	if (banner != null) removeBanner();
    }
       
    public void loadQubes(){
		// Captured for each request and compared in the callback with the field, which reloadQubes
		// may have bumped in the meantime.
		final int generation = loadGeneration;
		new GetQubesAtPageTask(){

			@Override
	          protected void onPostExecute(List<Qube> result) {
				if (generation != loadGeneration) return;
				if (result == null || result.isEmpty()) {
					pullToRefreshView.onRefreshComplete();
					// currentPage was bumped after execute, so an empty first page arrives here
					// with the counter at 2 (page 1 requested, counter now 2) and shows the empty
					// state. An empty later page, e.g. page 3 with the counter at 4, just hides
					// the footer. In that case loading stays true, so scrolling requests no more
					// pages until reloadQubes resets it.
					if (currentPage == 1 || currentPage == 2) {
						FNGProgress.dismiss();
	    				emptyQubesWrapper.setVisibility(View.VISIBLE);
					} else {
		            	 loadingFooter.setVisibility(View.GONE);
					}
				} else {
					// Non-empty pages are appended, not replaced, which builds up the endless
					// grid.
					qubes.addAll(result);
					reloadData();
				}
	          }
		}.execute(currentPage, selectedCategoryId);
		// Incremented right away, so the next call asks for the following page even before this
		// one returns.
		currentPage++;
    }

    public void reloadData(){
    	// Clears every loading indicator and the loading flag, which re-enables scroll paging.
    	emptyQubesWrapper.setVisibility(View.GONE);
    	loadingFooter.setVisibility(View.GONE);
        g_adapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
        loading = false;
        FNGProgress.dismiss();
        // Takes the banner of the first qube in list order that has one, and only when no banner
        // is shown, so later pages never replace it.
        if (banner == null) {
        	for (Qube qube : qubes) {
        		if (qube.getBanner() != null) {
        			addBanner(qube.getBanner());
        			break;
    	        }
	    	}
        }
    }
    
    private void addBanner(Banner bannerInfo) {
        // The controller may return null; then no padding changes and the next reloadData tries
        // again.
        banner = BannerController.getController().addBanner(bannerInfo);
        if (banner != null) {
            // Sets, rather than adds to, the bottom padding of the grid, drawer list and footer,
            // making it equal to the banner height dimension so that space is reserved at the
            // bottom of each.
            int paddingAddition = (int) getResources().getDimension(R.dimen.banner_height);
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), paddingAddition);
            listSliderMenu.setPadding(listSliderMenu.getPaddingLeft(), listSliderMenu.getPaddingTop(), listSliderMenu.getPaddingRight(), paddingAddition);
            loadingFooter.setPadding(loadingFooter.getPaddingLeft(), loadingFooter.getPaddingTop(), loadingFooter.getPaddingRight(), paddingAddition);
        }
    }
    
    public void removeBanner() {
        // Padding goes back to 0, undoing addBanner, and banner is nulled so reloadData can add
        // another.
        BannerController.getController().removeBanner(banner);
        banner = null;
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), 0);
        listSliderMenu.setPadding(listSliderMenu.getPaddingLeft(), listSliderMenu.getPaddingTop(), listSliderMenu.getPaddingRight(), 0);
        loadingFooter.setPadding(loadingFooter.getPaddingLeft(), loadingFooter.getPaddingTop(), loadingFooter.getPaddingRight(), 0);
    }
    
    public void retryClick(View v){
    	// Restarts from page 1 for the current category, with the progress overlay shown.
    	FNGProgress.show();
    	reloadQubes();
	}
    
	@Override
	public void reloadAdapter() {
		// Called through the listener passed to QubeGridAdapter; redraws the grid without fetching
		// any data.
		g_adapter.notifyDataSetChanged();
	}
	
}
