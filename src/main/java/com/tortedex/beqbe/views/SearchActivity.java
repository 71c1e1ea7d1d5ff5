/*
 * Runs a paged cube search and shows the results in a three-column grid. A search starts from an
 * intent extra or the search button, both of which reset to page 1, and scrolling to the end of
 * the grid requests the next page with the same query. Requests go through MyIntentService, and
 * their results come back as SEARCH broadcasts handled while the activity is resumed. Page 1
 * replaces the grid or shows the no-results text, and later pages append. The scroll listener, the
 * receiver and the click handler share page, query, isLoading and hasMorePages.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.CubeGridAdapter;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class SearchActivity extends ProgressDialogActivity implements View.OnClickListener, CustomConfirmationDialog.CustomConfirmationDialogListener {

    private EditText searchEdit;
    private CubeMenuController cubeMenuController;
    /**
     * The adapter holds this same object, so the receiver clears and fills it in place rather than
     * replacing it.
     */
    private Cubes cubes = new Cubes();
    private Tracker mTracker;

    /**
     * True while a search request is pending. It blocks repeat page requests from the scroll
     * listener.
     */
    private boolean isLoading;
    /**
     * Set false once a page comes back empty, and reset by a new search from the button.
     */
    private boolean hasMorePages = true;
    private int page;
    private String query;

    private BroadcastReceiver mBcastReceiver;

    @SuppressWarnings("UnusedDeclaration")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.search_gobal).getParent();

        cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);

        final Bundle b = getIntent().getExtras();

        // An empty or missing search string opens the screen without searching.
        if(b != null && !TextUtils.isEmpty(b.getString("com.tortedex.beqbe.STRING_TO_SEARCH", null))){
            page = 1;
            isLoading = true;
            showProgressDialog("");
            query = b.getString("com.tortedex.beqbe.STRING_TO_SEARCH");
            MyIntentService.startSearching(this, query, page);
        }

        // On a 1080 px wide screen each column is 360 px, and 7.5 dp is taken off for the cell
        // size.
        int colWidth = cubeMenuController.width / 3;
        int cellWidht = colWidth - Util.dpToPx(7.5d);

        final TextView noResults = (TextView) findViewById(R.id.noResultsTxt);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.customGrid);
        SharedPreferences appsettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        // 0 when no user id has been stored.
        final int userId = appsettings.getInt("com.tortedex.beqbe.USER_ID", 0);
        final CubeGridAdapter mAdapter = new CubeGridAdapter(cubes, cellWidht, userId);


        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        searchEdit = (EditText) findViewById(R.id.cubeSearchEdit);

        findViewById(R.id.cubeSearchBtn).setOnClickListener(this);
        findViewById(R.id.closeSearch).setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy of 0 counts too, so layout passes with no movement can also trigger paging.
                if (dy >= 0) {
                    // Scroll Down
                    GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
                    manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();

                    // The next page is requested when the last item becomes fully visible, no
                    // request is pending, and earlier pages were not empty. Further pages use the
                    // query of the last search.
                    if (lastVisibleItem + 1 == totalItemCount && !isLoading) {
                        if (hasMorePages && query != null) {
                            showProgressDialog("");
                            isLoading = true;
                            page++;
                            MyIntentService.startSearching(SearchActivity.this, query, page);
                        }
                    } else {
                        // Any downward scroll that does not show the last item completely clears
                        // isLoading.
                        isLoading = false;
                    }
                }
            }
        });

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every result, good or bad, hides the dialog and clears isLoading so paging can
                // resume.
                if("com.tortedex.beqbe.services.action.SEARCH".equals(intent.getAction())) {
                    hideProgressDialog();
                    isLoading = false;
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        // Rolls back the failed page so the next scroll asks for it again. For
                        // example, if page 3 fails, page returns to 2 and the next end-of-list
                        // scroll requests 3.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(context, R.string.error_busqueda, Toast.LENGTH_SHORT).show();
                    } else {
                        Cubes cubesAux = (Cubes) intent.getSerializableExtra("com.tortedex.beqbe.CUBES");

                        // An empty or missing page ends paging for this query.
                        if (cubesAux == null || cubesAux.isEmpty()) {
                            hasMorePages = false;
                        }

                        if (page == 1) {
                            if (cubesAux != null && !cubesAux.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noResults.setVisibility(View.GONE);
                                // An identical first page skips the grid refresh.
                                if (!cubesAux.equals(cubes)) {
                                    cubes.clear();
                                    cubes.addAll(cubesAux);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // The adapter is not notified here. The grid is hidden and the
                                // no-results text is shown instead.
                                cubes.clear();
                                recyclerView.setVisibility(View.GONE);
                                noResults.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Later pages append and never hide the grid, even when empty.
                            if (cubesAux != null) {
                                cubes.addAll(cubesAux);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onResume(){
        super.onResume();
        cubeMenuController.getJoystickPos();
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.SEARCH");
        // Results are received only while resumed, and onPause removes the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();

        if(cubeMenuController != null){
            cubeMenuController.updateCubeMenuPosition();
            cubeMenuController.toggleJoystick(false);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cubeSearchBtn:
                // The length check uses the raw text. The query sent is trimmed.
                if(searchEdit.getText().length() == 0){
                    Toast.makeText(this, R.string.texto_busqueda, Toast.LENGTH_SHORT).show();
                }else{
                    // A new search resets paging and marks a request as pending before it is sent.
                    page = 1;
                    hasMorePages = true;
                    isLoading = true;
                    showProgressDialog("");
                    // Records each search from the button as an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Busqueda")
                            .build());
                    String toSearch = searchEdit.getText().toString().trim();
                    query = toSearch;
                    MyIntentService.startSearching(SearchActivity.this, toSearch, page);

                    // Hides the keyboard so the results are visible.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                }
                break;
            case R.id.closeSearch:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogOkClick(){
        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);
    }
}
