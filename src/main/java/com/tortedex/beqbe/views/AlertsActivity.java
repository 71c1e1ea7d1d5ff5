/*
 * Shows the user's alerts in a paged, pull-to-refresh list. It starts from the cached alerts and
 * asks a background service for page 1 on every creation. Replies arrive as GET_ALERTS local
 * broadcasts, received only while the activity is resumed. Page-1 replies are merged at the top of
 * the list, later pages are appended without duplicate ids, and the adapter is told of just the
 * inserted range. The fields alertsPage, isLoading, isRefreshing and hasMorePages are shared by
 * the refresh listener, the scroll listener and the receiver. They decide which page to ask for
 * next and hold back repeat requests while one is pending.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.AlertsAdapter;
import com.tortedex.beqbe.controllers.AlertsController;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.model.Alert;
import com.tortedex.beqbe.model.Alerts;
import com.tortedex.beqbe.services.MyIntentService;

public class AlertsActivity extends ProgressDialogActivity {

    @BindView(R.id.alertsRecyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.alertsSwipe)
    SwipeRefreshLayout mySwipeRefreshLayout;


    /**
     * Floating cube menu; its joystick position is read on resume and saved on pause.
     */
    private CubeMenuController cubeMenuController;

    /**
     * The list held here is shared with the adapter and changed in place, so every insert must be
     * matched by an adapter notification.
     */
    private Alerts alerts;
    private AlertsAdapter mAdapter;
    private BroadcastReceiver mBcastReceiver;
    /**
     * Page numbers start at 1, and the code treats 20 alerts as one page.
     */
    private int alertsPage = 1;
    private boolean isRefreshing;
    /**
     * Set while a load is pending. Only the scroll listener clears it, when the end of the list is
     * not in view, so one scroll to the end does not ask twice.
     */
    private boolean isLoading = true;
    /**
     * Starts false, so scrolling asks for no further page until a reply has set it.
     */
    private boolean hasMorePages = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
        ButterKnife.bind(this);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        ViewGroup viewGroup = (ViewGroup) (findViewById(R.id.backBtn)).getParent();
        cubeMenuController = new CubeMenuController(this,viewGroup, mTracker);

        // Cached alerts show at once; a null cache gives an empty list that the adapter can still
        // hold.
        alerts = AlertsController.getInstance(this).getAlerts();
        if(alerts == null){
            alerts = new Alerts();
        }

        // Page 1 is requested even when cached alerts are already shown.
        MyIntentService.startGettingAlerts(this, 1);

        mAdapter = new AlertsAdapter(alerts, new AlertsAdapter.OnAlertItemClicked() {
            @Override
            public void onAlertAvatarClicked(int userId) {
                Intent in = new Intent(AlertsActivity.this, OtherProfileActivity.class);
                in.putExtra("com.tortedex.beqbe.IS_MINE", false);
                in.putExtra("com.tortedex.beqbe.USER_ID", userId);
                startActivity(in);

            }

            @Override
            public void onAlertDataClicked(int cubeId) {
                Intent in = new Intent(AlertsActivity.this, CubeActivityWebView.class);
                in.putExtra("com.tortedex.beqbe.CUBE_ID", cubeId);
                startActivity(in);
            }
        });

        // With nothing to show, the spinner runs until the first reply.
        if (alerts.isEmpty()) {
            isLoading = true;
            mySwipeRefreshLayout.setRefreshing(true);
        }

        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                                  {
                                                      @Override
                                                      public void onRefresh() {
                                                          // A pull resets paging to page 1, and the reply is
                                                          // merged at the top.
                                                          alertsPage = 1;
                                                          isLoading = true;
                                                          isRefreshing = true;
                                                          MyIntentService.startGettingAlerts(AlertsActivity.this, alertsPage);
                                                      }
                                                  }
        );

        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward or zero scrolls check for the end of the list.
                if(dy >=0) {

                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();

                    // Example: 20 items, 8 children laid out and item 12 last fully visible give 8
                    // + 12 ≥ 20, so the end is reached. The next page is asked for only when more
                    // pages are expected and no request is in flight. Otherwise isLoading stays
                    // set until a scroll away from the end clears it.
                    if ((visibleItemCount + lastVisibleItem) >= totalItemCount && !isLoading) {
                        isLoading = true;
                        if (hasMorePages && !isRefreshing) {
                            isRefreshing = true;
                            mySwipeRefreshLayout.setRefreshing(true);
                            alertsPage++;
                            MyIntentService.startGettingAlerts(AlertsActivity.this, alertsPage);
                        }
                    } else {
                        isLoading = false;
                    }
                }
            }
        });


        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.tortedex.beqbe.services.action.GET_ALERTS".equals(intent.getAction())) {
                    isRefreshing = false;
                    mySwipeRefreshLayout.setRefreshing(false);
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_alertas, Toast.LENGTH_SHORT).show();
                    } else {
                        Alerts alertsAux = (Alerts) intent.getSerializableExtra("alerts");
                        // A reply that is empty or equal to the held list changes nothing, not
                        // even hasMorePages.
                        if (alertsAux != null && !alertsAux.isEmpty() && !alertsAux.equals(alerts)) {
                            if (alertsPage == 1) {
                                boolean inserted = false;
                                int j = 0;
                                if(alerts.isEmpty()){//First check
                                    inserted = true;
                                    j = alertsAux.size();
                                    alerts.addAll(alertsAux);
                                }else{
                                    int i = 0;
                                    // Comprobamos los 20 que nos llegan y si han cambiado desde la ultima vez
                                    // los manadamos al principio de la lista, ya que es un refresco
                                    for (; i < 20 && i < alertsAux.size(); i++) {
                                        // Example: held ids [5,4,3] and reply [7,6,5,…]. 7 is put
                                        // at 0, then 6 at 1, then 5 matches the held id at 2 and
                                        // the loop stops, so j is 2 and items 0–1 are announced.
                                        if (alertsAux.get(i).id != alerts.get(i).id) {
                                            alerts.add(i, alertsAux.get(i));
                                            inserted = true;
                                            j++;
                                        }else{
                                            break;
                                        }
                                    }
                                }
                                if(inserted)
                                    mAdapter.notifyItemRangeInserted(0, j);
                            } else {
                                // Appended alerts start at the old size.
                                int firstItem = alerts.size();
                                // Alerts whose id is already held are skipped.
                                for (Alert alert : alertsAux) {
                                    boolean exists = false;
                                    for (Alert alert2 : alerts) {
                                        exists = exists || alert.id == alert2.id;
                                    }
                                    if (!exists) {
                                        alerts.add(alert);
                                    }
                                }
                                int lastItem = alerts.size() - 1;
                                // When exactly one alert was added, first equals last. When none
                                // were added, the range count passed below is zero.
                                if (firstItem == lastItem) {
                                    mAdapter.notifyItemInserted(firstItem);
                                } else {
                                    mAdapter.notifyItemRangeInserted(firstItem, alerts.size() - firstItem);
                                }
                            }
                            if (alertsPage == 1) {
                                // After a page-1 load the page is recomputed from the count.
                                // Example: 40 or 45 alerts give page 2, so the next scroll asks
                                // for page 3. Later pages keep the requested page number.
                                alertsPage = Math.max(1, alerts.size() / 20);
                            }

                            // A full reply of 20 alerts means more pages may follow.
                            hasMorePages = alertsAux.size() % 20 == 0;
                        }
                    }
                }
            }
        };

    }

    @Override
    public void onResume(){
        super.onResume();
        // Restores the cube menu's joystick position saved in onPause.
        cubeMenuController.getJoystickPos();
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_ALERTS");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
        // A request still in flight at onPause may have lost its reply there, so it is sent again.
        if (isRefreshing) {
            MyIntentService.startGettingAlerts(this, alertsPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cubeMenuController != null){
            cubeMenuController.updateCubeMenuPosition();
            cubeMenuController.toggleJoystick(false);
        }
        // The spinner is stopped but isRefreshing is kept, which is how onResume knows to ask
        // again.
        mySwipeRefreshLayout.setRefreshing(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }


    /**
     * Bound to the back button; it only closes this screen.
     */
    @OnClick(R.id.backBtn)
    void goBack(){
        finish();
    }
}
