/*
 * Lists a user's boxes in a two-column grid and opens ProfileActivityCreations for the box the
 * user taps. For the user's own profile, the grid is first filled from BoxesController's stored
 * boxes. onCreate then always asks MyIntentService for fresh boxes for userId. Results come back
 * through mBcastReceiver as GET_BOXES or GET_PROFILE broadcasts. The receiver mutates the shared
 * boxes list and notifies the adapter, and it is registered only between onResume and onPause.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.BoxesGridAdapter;
import com.tortedex.beqbe.controllers.BoxesController;
import com.tortedex.beqbe.listener.BoxesGridItemTouchListener;
import com.tortedex.beqbe.model.BoxNew;
import com.tortedex.beqbe.model.BoxesNew;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;

public class ProfileActivity2 extends ProfileBaseActivity {

    private BroadcastReceiver mBcastReceiver;
    /**
     * This single instance is given to the adapter; every update clears and refills it so the
     * adapter keeps seeing the current data.
     */
    private BoxesNew boxes = new BoxesNew();

    private SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setViews runs here only when a profile is already available; otherwise the GET_PROFILE
        // branch of the receiver calls it once the profile arrives.
        if(profile!= null) {
            setViews();
        }

        setToolbarBehavior();

        ViewGroup container = (ViewGroup) findViewById(R.id.app_bar).getParent();
        startCubeMenuController(container);

        TextView misCols = (TextView) findViewById(R.id.textViewSubtitle);
        misCols.setText(R.string.colecciones);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        // Only the user's own boxes are preloaded from BoxesController, so they appear before the
        // network reply; other users start with an empty grid.
        if(isMine)
        {
            BoxesNew boxesAux = BoxesController.getInstance(this).getBoxes();
            // A null result from the controller leaves the list empty instead of clearing it.
            if (boxesAux != null) {
                boxes.clear();
                boxes.addAll(boxesAux);
            }
        }
        findViewById(R.id.shareProfileBtn).setVisibility(View.GONE);
        findViewById(R.id.editProfileBtn).setVisibility(View.GONE);

        final BoxesGridAdapter mAdapter = new BoxesGridAdapter(boxes);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new BoxesGridItemTouchListener(this, new BoxesGridItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes into boxes, which is the same list the adapter draws, so
                // taps map to the box shown in that cell.
                BoxNew box = boxes.get(position);
                Intent intent = new Intent(ProfileActivity2.this, ProfileActivityCreations.class);
                intent.putExtra("com.tortedex.beqbe.IS_MINE", isMine);
                intent.putExtra("com.tortedex.beqbe.PROFILE", profile);
                // ProfileActivityCreations reads "com.tortedex.beqbe.BOX_ID" and "box_name" to
                // load that box and title its subtitle; a box id of 0 there would mean all
                // creations instead of one box.
                intent.putExtra("com.tortedex.beqbe.BOX_ID", box.id);
                intent.putExtra("box_name", box.name);
                startActivity(intent);
            }
        }));

        mySwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        // The spinner is always shown on entry, even when cached boxes are already on screen, and
        // it is cleared by the first broadcast of either action.
        mySwipeRefreshLayout.setRefreshing(true);
        MyIntentService.startGettingBoxes(this, userId);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override public void onRefresh()
                    {
                        // Pull-to-refresh sends the same request as the initial load in onCreate.
                        MyIntentService.startGettingBoxes(ProfileActivity2.this, userId);
                    }
                }
        );

    /* Este receiver recibe el perfil y las cajas*/
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stopped before checking the action, so a profile reply also ends a pending box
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
                } else if ("com.tortedex.beqbe.services.action.GET_BOXES".equals(action)) {
                    if(!intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false))
                    {
                        BoxesNew boxesAux = (BoxesNew) intent.getSerializableExtra("boxes");
                        // The list is cleared and redrawn only when the received boxes differ from
                        // the current ones, which avoids a full rebind when nothing changed.
                        if(!boxes.equals(boxesAux)){
                            boxes.clear();
                            boxes.addAll(boxesAux);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onResume(){
        super.onResume();
        // Covers exactly the two actions onReceive distinguishes.
        IntentFilter intentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_BOXES");
        intentFilter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        // Clears the spinner and unregisters the receiver, so replies arriving while paused are
        // not handled here.
        mySwipeRefreshLayout.setRefreshing(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }
}
