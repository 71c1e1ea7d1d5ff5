/*
 * Shows the cubes of one box, passed in through the "com.tortedex.beqbe.BOX" extra, in a
 * three-column grid. onCreate builds the views and the adapter around the creations list, then
 * asks MyIntentService for the box's cubes. The answer comes back as a local broadcast to
 * mBcastReceiver, which refills that same list and notifies the adapter. The receiver also handles
 * profile results by calling setViews again. It is created in onCreate, registered in onResume and
 * unregistered in onPause, so broadcasts are handled only while the screen is in the foreground.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.CubeGridAdapter;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class ProfileActivity extends ProfileBaseActivity {

    private BroadcastReceiver mBcastReceiver;
    /**
     * The adapter keeps this exact instance, so every update clears and refills it rather than
     * replacing the reference.
     */
    private Cubes creations = new Cubes();

    private SwipeRefreshLayout mySwipeRefreshLayout;
    private Box box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setViews();
        setToolbarBehavior();

        ViewGroup container = (ViewGroup) findViewById(R.id.app_bar).getParent();
        startCubeMenuController(container);

        // The box id and name read later come from this extra.
        Bundle bundle= getIntent().getExtras();
        if((bundle!= null) && (bundle.getSerializable("com.tortedex.beqbe.BOX")!=null))
            box = (Box)bundle.getSerializable("com.tortedex.beqbe.BOX");

        TextView misCols = (TextView) findViewById(R.id.textViewSubtitle);

        SharedPreferences preferences = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        // Falls back to 0 when no profile id has been stored; the value is handed to the grid
        // adapter.
        int profId = preferences.getInt("profile_id", 0);

        if(isMine &&  creations == null)
            creations = new Cubes();

        misCols.setText(String.format(getString(R.string.colecciones_unica), box.name));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // For a 1080 px wide screen each column is 360 px, and each cell is 360 px minus 7.5 dp
        // converted to pixels by Util.dpToPx.
        int colWidth = width / 3;
        int cellWidht = colWidth - Util.dpToPx(7.5);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        final CubeGridAdapter mAdapter = new CubeGridAdapter(creations, cellWidht, profId);

        findViewById(R.id.shareProfileBtn).setVisibility(View.GONE);
        findViewById(R.id.editProfileBtn).setVisibility(View.GONE);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mySwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);

        // The spinner is shown only for the user's own box, and the subtitle is hidden for anyone
        // else's, but the load at the end of onCreate runs in both cases.
        if(isMine)
            mySwipeRefreshLayout.setRefreshing(true);
        else {
            misCols.setVisibility(View.GONE);
        }

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh()
                    {
                        MyIntentService.statGettingCubesFromBox(ProfileActivity.this, box.id, isMine);
                    }
                }
        );

    /* Este receiver recibe el perfil y los cubos de la caja*/
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for both actions, so any result closes the progress dialog.
                hideProgressDialog();

                String action = intent.getAction();
                if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(action)) {
                    if(intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false))
                    {
                        Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        profile = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");
                        if(profile != null) {
                            setViews();
                        }
                    }
                } else if ("com.tortedex.beqbe.services.action.GET_CUBES_FROM_BOX".equals(action)) {

                    // The spinner stops on every cubes reply, including an error, so a failed
                    // pull-to-refresh does not leave it spinning.
                    mySwipeRefreshLayout.setRefreshing(false);
                    if (!intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Box boxAux = (Box) intent.getSerializableExtra("com.tortedex.beqbe.BOX");
                        // A reply without a box leaves the current grid unchanged.
                        if (boxAux != null) {
                            creations.clear();
                            creations.addAll(boxAux.qubes);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };


        // Starts the first load, which is the same request the pull-to-refresh listener sends; its
        // result is handled by mBcastReceiver.
        MyIntentService.statGettingCubesFromBox(this, box.id, isMine);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The filter lists exactly the two actions onReceive checks, so no other broadcast reaches
        // it.
        IntentFilter intentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CUBES_FROM_BOX");
        intentFilter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        mySwipeRefreshLayout.setRefreshing(false);
        // Pairs with the registration in onResume, so each resume registers the receiver once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }
}
