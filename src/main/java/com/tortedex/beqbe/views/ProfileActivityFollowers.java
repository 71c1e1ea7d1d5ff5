/*
 * Shows, in a three-column grid, the profiles following a given profile. It pages them in through
 * MyIntentService and takes the results from local broadcasts. The FollowerController cache seeds
 * the user's own list, onCreate starts the first fetch, pull-to-refresh asks for page 0, and the
 * scroll listener asks for the next page near the end. The receiver merges, replaces or appends
 * according to followersPage, then recomputes the page and hasMorePages. A pull is ignored while
 * the profile is unknown, and a failed fetch resets the page counter from the held count.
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
import com.tortedex.beqbe.adapters.FollowerAdapter;
import com.tortedex.beqbe.controllers.FollowerController;
import com.tortedex.beqbe.model.Followers;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class ProfileActivityFollowers extends ProfileBaseActivity {

    private BroadcastReceiver mBcastReceiver;
    /**
     * Backing list shared with FollowerAdapter. It is changed in place and never reassigned, so
     * every change needs a matching notify call.
     */
    private Followers followers = new Followers();
    /**
     * Page to request next: 0 merges new ids at the front, 1 replaces the list, and higher pages
     * append. After a non-empty batch or an error it is set from the held count divided by 20.
     */
    private int followersPage = 1;
    private FollowerAdapter mAdapter;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Latch for the scroll listener, and also set by a pull. It is cleared by the next scroll
     * event away from the end, so staying at the bottom triggers only one load.
     */
    private boolean isLoading = true;
    /**
     * True while fewer followers are held than profile.followers_count; reaching the end fetches
     * more only then.
     */
    private boolean hasMorePages = false;
    /**
     * Set by the first request in onCreate and cleared by any GET_FOLLOWERS broadcast. While it is
     * set, the profile branch of the receiver does not start a second fetch.
     */
    private boolean isGettingFollowers = false;

    /**
     * Marks a scroll-triggered request whose broadcast has not arrived; onPause rolls the page
     * back when it is set.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setViews();
        setToolbarBehavior();
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.app_bar).getParent();
        // The controller hangs off the app bar's parent, and its width sizes the grid cells below.
        startCubeMenuController(viewGroup);

        final TextView misCols = (TextView) findViewById(R.id.textViewSubtitle);

        Followers followersAux = null;

        if (isMine) {
            followersAux = FollowerController.getInstance(this).getFollowers();
        }

        if (followersAux != null) {
            followers.clear();
            followers.addAll(followersAux);
            // The cached items stay in place. Page 0 makes the receiver merge newer entries at the
            // front.
            followersPage = 0;
        }

        if (profile != null) {
            isGettingFollowers = true;
            // With the profile known, the count and the fetch start here; otherwise the
            // GET_PROFILE branch does both once the profile is received.
            misCols.setText(String.format(getString(R.string.numero_seguidores), profile.followers_count));
            MyIntentService.startGettingFollowers(this, profile.id, followersPage);
        }

        findViewById(R.id.shareProfileBtn).setVisibility(View.GONE);
        findViewById(R.id.editProfileBtn).setVisibility(View.GONE);

        // A third of the menu width less 7.5dp; for example, 1080 gives 360 px before the margin.
        int colWidth = cubeMenuController.width / 3;
        int cellWidht = colWidth - Util.dpToPx(7.5);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mAdapter = new FollowerAdapter(followers, cellWidht);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        // An empty list shows the spinner until the first broadcast. A cached list sets
        // hasMorePages now so scrolling can page right away.
        if (followers.isEmpty()) {
            isLoading = true;
            mySwipeRefreshLayout.setRefreshing(true);
        } else if (profile != null) {
            hasMorePages = followers.size() < profile.followers_count;
        }

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a profile there is no id to fetch, so the spinner is stopped and
                        // the pull does nothing.
                        if (profile == null) {
                            mySwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        followersPage = 0;
                        // Page 0 merges the reply at the front, and setting isLoading keeps the
                        // scroll listener from firing a load of its own.
                        isLoading = true;
                        MyIntentService.startGettingFollowers(ProfileActivityFollowers.this, profile.id, followersPage);
                    }
                }
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only scrolling down
                if (dy >= 0) {
                    GridLayoutManager mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();

                    // Example: 9 children, last fully visible position 17 and 24 items give 26 >=
                    // 24, so a load starts.
                    if ((visibleItemCount + lastVisibleItem) >= totalItemCount && !ProfileActivityFollowers.this.isLoading) {
                        ProfileActivityFollowers.this.isLoading = true;
                        if (hasMorePages && !isRefreshing) {
                            isRefreshing = true;
                            mySwipeRefreshLayout.setRefreshing(true);
                            // The counter moves before the request is sent; onPause or the error
                            // branch of the receiver puts it back.
                            followersPage++;
                            MyIntentService.startGettingFollowers(ProfileActivityFollowers.this, profile.id, followersPage);
                        }
                    } else {
                        ProfileActivityFollowers.this.isLoading = false;
                    }
                }
            }
        });

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any broadcast ends the spinner and the pending scroll request, whether it
                // succeeded or not.
                mySwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;

                if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {
                    ProfileActivityFollowers.this.hideProgressDialog();
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                    } else {
                        profile = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");
                        if (profile != null) {
                            misCols.setText(String.format(getString(R.string.numero_seguidores), profile.followers_count));
                            // Fetches only if no first fetch is running, which is the case when
                            // onCreate had no profile.
                            if (!isGettingFollowers) {
                                MyIntentService.startGettingFollowers(ProfileActivityFollowers.this, profile.id, followersPage);
                            }
                            setViews();
                        }
                    }
                } else if ("com.tortedex.beqbe.services.action.GET_FOLLOWERS".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_seguidores, Toast.LENGTH_SHORT).show();
                        // The failed request's page is undone by recomputing from the held count.
                        // For example, 40 items give page 2 and an empty list gives 1.
                        followersPage = followers.size() > 0 ? followers.size() / 20 : 1;
                    } else {
                        Followers followersAux = (Followers) intent.getSerializableExtra("com.tortedex.beqbe.FOLLOWERS");
                        if (followersAux != null && followersAux.size() > 0) {
                            if (followersPage == 0) {
                                boolean inserted = false;
                                int j = 0;
                                // An empty list takes the whole batch and reports it as one range
                                // starting at 0.
                                if (followers.isEmpty()) {
                                    inserted = true;
                                    j = followersAux.size();
                                    followers.addAll(followersAux);
                                } else {
                                    for (int i = 0; i < followersAux.size(); i++) {
                                        // Incoming items whose id is not yet in the list are
                                        // inserted in order at the front. The j inserts are
                                        // reported as one range starting at 0.
                                        boolean found = false;
                                        for (int k = 0; k < followers.size(); k++) {
                                            if (followersAux.get(i).id == followers.get(k).id) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            followers.add(j, followersAux.get(i));
                                            inserted = true;
                                            j++;
                                        }
                                    }
                                }

                                if (inserted) {
                                    mAdapter.notifyItemRangeInserted(0, j);
                                }
                            } else {
                                int firstItem = 0;
                                int lastItem = followersAux.size() - 1;
                                int followersSize = -1;

                                // Page 1 clears the list and keeps the old size for a removal
                                // notice. Later pages append at the end, and followersSize stays
                                // -1 so nothing is reported as removed.
                                if (followersPage == 1) {
                                    followersSize = followers.size();
                                    followers.clear();
                                } else {
                                    firstItem = followers.size();
                                    lastItem = followers.size() + followersAux.size() - 1;
                                }

                                followers.addAll(followersAux);

                                if (followersSize > 0) {
                                    mAdapter.notifyItemRangeRemoved(0, followersSize);
                                }

                                // A single-item batch uses the single-item call. For example, 20
                                // items added after 40 give firstItem 40 and lastItem 59, sent as
                                // 20 inserted at 40.
                                if (firstItem == lastItem) {
                                    mAdapter.notifyItemInserted(firstItem);
                                } else {
                                    mAdapter.notifyItemRangeInserted(firstItem, followersAux.size());
                                }
                            }

                            if (followers.size() > 0) {
                                // Example: 45 followers held gives page 2, so the next scroll asks
                                // for page 3. An empty or missing batch leaves the counter as it
                                // was.
                                followersPage = followers.size() / 20;
                            } else {
                                followersPage = 1;
                            }
                        }
                    }
                    // Reached after errors and empty batches too, so the first fetch no longer
                    // blocks the fetch in the profile branch.
                    isGettingFollowers = false;
                    hasMorePages = followers.size() < profile.followers_count;
                }
            }
        };

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest launch intent; no state is reloaded from it.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each return to the user's own list, the cache replaces the grid contents, even while
        // the first fetch is still pending.
        if (isMine && mAdapter != null) {
            Followers followersAux = FollowerController.getInstance(this).getFollowers();
            if (followersAux != null && !followersAux.isEmpty()) {
                followers.clear();
                followers.addAll(followersAux);
                mAdapter.notifyDataSetChanged();
            }
        }

        final IntentFilter intentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_FOLLOWERS");
        intentFilter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");
        // Registered here and removed in onPause, so broadcasts sent while paused are not
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, intentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        mySwipeRefreshLayout.setRefreshing(false);
        if (isRefreshing) {
            isRefreshing = false;
            // On the user's own list, onResume reloads the cache, which holds the missed page.
            if (!isMine) {
                // The page of the unanswered scroll request is given back, so the next scroll asks
                // for it again.
                followersPage--;
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

}
