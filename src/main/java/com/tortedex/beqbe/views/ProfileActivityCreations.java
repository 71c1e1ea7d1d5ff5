/*
 * Shows creations in a three-column grid, either all of a user's creations or only those of one
 * box. Which one depends on the "com.tortedex.beqbe.BOX_ID" extra, where 0 or no extras means all
 * creations. For the user's own profile, stored data is shown first: from CreationsController for
 * all creations, or from a per-box JSON file read by BoxCreationsController. Fresh data is then
 * requested from MyIntentService. Results return as GET_CREATIONS broadcasts to mBcastReceiver,
 * which fills the shared creations list that the adapter displays. When a box is shown, replies
 * are accepted only if their box id matches boxId.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.tortedex.beqbe.adapters.CreationsGridAdapter;
import com.tortedex.beqbe.controllers.BoxCreationsController;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.model.Creations;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

import java.io.File;

public class ProfileActivityCreations extends ProfileBaseActivity {

    /**
     * 0 means no box was chosen, so the screen lists every creation of userId.
     */
    private int boxId;
    private BroadcastReceiver mBcastReceiver;
    private Creations creations = new Creations();

    private SwipeRefreshLayout mySwipeRefreshLayout;
    private CreationsGridAdapter mAdapter;
    /**
     * Set once in onCreate when boxId is not 0; the receiver uses it to reject creations from
     * other boxes.
     */
    private boolean creationsFromBox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setViews();
        setToolbarBehavior();

        ViewGroup container = (ViewGroup) findViewById(R.id.app_bar).getParent();
        startCubeMenuController(container);

        TextView misCols = (TextView) findViewById(R.id.textViewSubtitle);

        // Stays empty when no extras are present; it is used only in the box subtitle.
        String boxName="";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            boxId = bundle.getInt("com.tortedex.beqbe.BOX_ID", 0);
            boxName = bundle.getString("box_name", "");
        }
        else
            boxId = 0;

        // Stays null for another user's profile, so their grid starts empty until the network
        // reply arrives.
        Creations creationsAux = null;
        if(isMine)
        {
            if(boxId==0) {
                creationsAux = CreationsController.getInstance(this).getCreations();
            }
            else
            {
                // For box 7 this reads the file 7.json in the app's private files directory.
                File file = new File(getFilesDir(), boxId + ".json");
                creationsAux = BoxCreationsController.getInstance().getCeationsFromBox(file);
            }
        }

        // Copied into the existing list because the adapter built below holds this same instance.
        if (creationsAux != null) {
            creations.clear();
            creations.addAll(creationsAux);
        }


        // Box results reach the screen only as GET_CREATIONS broadcasts, since the filter in
        // onResume does not list any other cubes action.
        if(boxId!=0){
            creationsFromBox = true;
            MyIntentService.statGettingCubesFromBox(this, boxId, isMine);
            misCols.setText(String.format(getString(R.string.colecciones_unica), boxName));
        }
        else {
            MyIntentService.startGettingCreations(this, userId);
            if(!isMine) {
                // INVISIBLE keeps the subtitle's space in the layout while hiding it for other
                // users' creations.
                misCols.setVisibility(View.INVISIBLE);
            }
        }

        findViewById(R.id.shareProfileBtn).setVisibility(View.GONE);
        findViewById(R.id.editProfileBtn).setVisibility(View.GONE);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int colWidth = width / 3;
        int cellWidht = colWidth - Util.dpToPx(7.5);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Cell width follows the same rule as ProfileActivity: a third of the screen width minus
        // 7.5 dp.
        mAdapter = new CreationsGridAdapter(creations, cellWidht, userId);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mySwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        // The spinner appears only when nothing was preloaded from local storage.
        if(creations.isEmpty())
            mySwipeRefreshLayout.setRefreshing(true);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh()
                    {
                        // Pull-to-refresh repeats whichever request onCreate chose, based on the
                        // boxId fixed there.
                        if(boxId!=0){
                            MyIntentService.statGettingCubesFromBox(ProfileActivityCreations.this, boxId, isMine);
                        }
                        else
                            MyIntentService.startGettingCreations(ProfileActivityCreations.this, userId);
                    }
                }
        );

    /* Este receiver recibe el perfil y las creaciones*/
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stopped before checking the action, so a profile reply also ends a pending
                // refresh spinner.
                mySwipeRefreshLayout.setRefreshing(false);
                String action = intent.getAction();
                if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(action)) {
                    hideProgressDialog();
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
                } else if ("com.tortedex.beqbe.services.action.GET_CREATIONS".equals(action)) {
                    // Only creations of the displayed box are accepted when showing a box
                    if(!creationsFromBox || (intent.getIntExtra("com.tortedex.beqbe.BOX_ID", 0) == boxId) ) {
                        // The error toast is shown only for replies that passed the box check
                        // above.
                        if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                            Toast.makeText(context, R.string.error_obtener_creaciones, Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: while box 5 is shown, a reply carrying BOX_ID 0 from an
                            // all-creations request is ignored, but one carrying 5 is handled
                            // here.
                            Creations cubesAux = (Creations) intent.getSerializableExtra("com.tortedex.beqbe.CREATIONS");
                            // The list is redrawn only when the received creations differ from
                            // what is already shown.
                            if (!cubesAux.equals(creations)) {
                                creations.clear();
                                creations.addAll(cubesAux);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };

    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; boxId and the subtitle were read in onCreate and
        // are not read again here.
        setIntent(intent);
    }

    @Override
    public void onResume(){
        super.onResume();

        // For the user's own all-creations view, each resume reloads the controller's current list
        // before the network reply arrives; the mAdapter check skips this when the adapter has not
        // been built.
        if(isMine && mAdapter!=null && boxId==0){
            final Creations creatAux = CreationsController.getInstance(this).getCreations();
            if (creatAux != null) {
                creations.clear();
                creations.addAll(creatAux);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Registered on every resume and removed in onPause, so the receiver is never registered
        // twice.
        IntentFilter intentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CREATIONS");
        intentFilter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        mySwipeRefreshLayout.setRefreshing(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }
}
