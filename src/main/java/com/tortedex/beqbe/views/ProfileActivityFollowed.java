/*
 * Shows, in a three-column grid, the profiles that a given profile follows. It loads them page by
 * page through MyIntentService and gets the results back as local broadcasts. onCreate seeds the
 * list from the FollowingController cache when the profile is the user's own and starts the first
 * fetch. It also wires pull-to-refresh and a scroll listener that asks for the next page near the
 * end of the grid. The receiver merges page 0 at the front, replaces the list on page 1 and
 * appends later pages, then recomputes the page and hasMorePages. isLoading, isRefreshing and
 * isGettingFolloweds are shared by these callbacks to gate when new requests go out.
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
import com.tortedex.beqbe.adapters.FollowedAdapter;
import com.tortedex.beqbe.controllers.FollowingController;
import com.tortedex.beqbe.model.Followed;
import com.tortedex.beqbe.model.Followeds;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class ProfileActivityFollowed extends ProfileBaseActivity {

    private BroadcastReceiver mBcastReceiver;
    /**
     * Backing list handed to FollowedAdapter. It is changed in place and never reassigned, so
     * every change needs a matching notify call on the adapter.
     */
    private Followeds followeds = new Followeds();
    /**
     * Page asked for next: 0 merges at the front, 1 replaces the whole list, and larger values
     * append. After each non-empty batch it becomes the held count divided by 20.
     */
    private int followedsPage = 1;
    private FollowedAdapter mAdapter;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Latch for the scroll listener. It is set when the end of the grid is reached and cleared by
     * the next scroll event away from the end, so lingering at the bottom fires only once.
     */
    private boolean isLoading = true;
    /**
     * True while fewer items are held than profile.followed_profiles_count; only then does
     * reaching the end request another page.
     */
    private boolean hasMorePages = false;
    /**
     * Set when onCreate starts the first fetch and cleared by any GET_FOLLOWED broadcast. While it
     * is set, the profile branch of the receiver and onResume skip their own loading.
     */
    private boolean isGettingFolloweds = false;

    /**
     * Marks a scroll-triggered request still waiting for its broadcast; onPause reads it to roll
     * the page back.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setViews();
        setToolbarBehavior();
        // The cube menu controller is attached to the app bar's parent, and its width is read
        // below to size the grid cells.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.app_bar).getParent();
        startCubeMenuController(viewGroup);

        final TextView misCols = (TextView) findViewById(R.id.textViewSubtitle);

        Followeds followedsAux = null;

        if (isMine) {
            followedsAux = FollowingController.getInstance(this).getFollowing();
        }

        if (followedsAux != null) {
            followeds.clear();
            followeds.addAll(followedsAux);
            // A cached list is fetched as page 0, which the receiver treats as a merge at the
            // front, so entries already shown are not appended again.
            followedsPage = 0;
        }

        if (profile != null) {
            isGettingFolloweds = true;
            // When the profile is already known, the count is shown and the fetch starts here.
            // Otherwise the GET_PROFILE branch of the receiver starts it once the profile arrives.
            misCols.setText(String.format(getString(R.string.numero_siguiendo), profile.followed_profiles_count));
            MyIntentService.startGettingFollowed(this, profile.id, followedsPage);
        }

        findViewById(R.id.shareProfileBtn).setVisibility(View.GONE);
        findViewById(R.id.editProfileBtn).setVisibility(View.GONE);

        // Each cell is a third of the menu width less 7.5dp; for example, a width of 1080 gives
        // 360 px before the margin is taken off.
        int colWidth = cubeMenuController.width / 3;
        int cellWidht = colWidth - Util.dpToPx(7.5);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mAdapter = new FollowedAdapter(followeds, cellWidht);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        // With nothing cached, the spinner stays on until the first broadcast. With a cache,
        // hasMorePages is set now so scrolling can page before any response arrives.
        if (followeds.isEmpty()) {
            isLoading = true;
            mySwipeRefreshLayout.setRefreshing(true);
        } else if (profile != null) {
            hasMorePages = followeds.size() < profile.followed_profiles_count;
        }

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull always asks for page 0, so the reply is merged in front of what
                        // is shown rather than replacing it.
                        followedsPage = 0;
                        MyIntentService.startGettingFollowed(ProfileActivityFollowed.this, profile.id, followedsPage);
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

                    // Example: 9 attached children, last fully visible position 17 and 24 items
                    // give 9 + 17 = 26 >= 24, so a load is triggered.
                    if ((visibleItemCount + lastVisibleItem) >= totalItemCount && !ProfileActivityFollowed.this.isLoading) {
                        ProfileActivityFollowed.this.isLoading = true;
                        if (hasMorePages && !isRefreshing) {
                            isRefreshing = true;
                            mySwipeRefreshLayout.setRefreshing(true);
                            // The counter moves before the request is sent, and onPause moves it
                            // back if the reply will be missed.
                            followedsPage++;
                            MyIntentService.startGettingFollowed(ProfileActivityFollowed.this, profile.id, followedsPage);
                        }
                    } else {
                        ProfileActivityFollowed.this.isLoading = false;
                    }
                }
            }
        });

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Every broadcast, success or error, ends the spinner and clears the pending
                // scroll request.
                mySwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;

                if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {
                    ProfileActivityFollowed.this.hideProgressDialog();
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                    } else {
                        profile = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");
                        if (profile != null) {
                            misCols.setText(String.format(getString(R.string.numero_siguiendo), profile.followed_profiles_count));
                            // Fetches only if onCreate did not already start a fetch, which
                            // happens when the profile was unknown at that point.
                            if (!isGettingFolloweds) {
                                MyIntentService.startGettingFollowed(ProfileActivityFollowed.this, profile.id, followedsPage);
                            }
                            setViews();
                        }
                    }
                } else if ("com.tortedex.beqbe.services.action.GET_FOLLOWED".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_siguiendo, Toast.LENGTH_SHORT).show();
                    } else {
                        Followeds followedsAux = (Followeds) intent.getSerializableExtra("com.tortedex.beqbe.FOLLOWEDS");
                        if (followedsAux != null && followedsAux.size() > 0) {
                            // When the list is empty the whole batch is taken. Otherwise each id
                            // not already held is put at index 0, so among several new items the
                            // last in the batch ends up first. j counts the inserts for a single
                            // range notification.
                            if (followedsPage == 0) {
                                boolean inserted = false;
                                int j = 0;
                                if (followeds.isEmpty()) {
                                    inserted = true;
                                    j = followedsAux.size();
                                    followeds.addAll(followedsAux);
                                } else {
                                    for (Followed f : followedsAux) {
                                        boolean exists = false;
                                        for (Followed f2 : followeds) {
                                            exists = exists || f2.id == f.id;
                                        }
                                        if (!exists) {
                                            followeds.add(0, f);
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
                                int lastItem = followedsAux.size() - 1;
                                int followedSize = -1;

                                // Page 1 clears the list and keeps the old size so the removal can
                                // be reported. Later pages append after the current end, and
                                // followedSize stays -1 so no removal is sent.
                                if (followedsPage == 1) {
                                    followedSize = followeds.size();
                                    followeds.clear();
                                } else {
                                    firstItem = followeds.size();
                                    lastItem = followeds.size() + followedsAux.size() - 1;
                                }

                                followeds.addAll(followedsAux);

                                if (followedSize > 0) {
                                    mAdapter.notifyItemRangeRemoved(0, followedSize);
                                }

                                // A one-item batch uses the single-item call. For example,
                                // appending 20 items to 40 gives firstItem 40 and lastItem 59,
                                // reported as 20 inserted at 40.
                                if (firstItem == lastItem) {
                                    mAdapter.notifyItemInserted(firstItem);
                                } else {
                                    mAdapter.notifyItemRangeInserted(firstItem, followedsAux.size());
                                }
                            }

                            if (followeds.size() > 0) {
                                // Example: holding 45 items gives page 2, so the next scroll asks
                                // for page 3. An empty or missing batch leaves the counter
                                // untouched.
                                followedsPage = followeds.size() / 20;
                            } else {
                                followedsPage = 1;
                            }
                        }
                    }
                    // This also runs after errors and empty batches, so a failed first fetch stops
                    // blocking the cache reload in onResume and the fetch in the profile branch.
                    isGettingFolloweds = false;
                    hasMorePages = followeds.size() < profile.followed_profiles_count;
                }
            }
        };

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest launch intent; nothing here re-reads it.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each return to the user's own list, the grid is replaced with the cached list, unless
        // the first fetch is still pending.
        if (isMine && mAdapter != null && !isGettingFolloweds) {
            Followeds followedsAux = FollowingController.getInstance(this).getFollowing();
            if (followedsAux != null && !followedsAux.isEmpty()) {
                followeds.clear();
                followeds.addAll(followedsAux);
                mAdapter.notifyDataSetChanged();
            }
        }

        final IntentFilter intentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_FOLLOWED");
        intentFilter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");
        // Registered here and removed in onPause, so broadcasts sent while the screen is paused
        // never reach it.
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
                // The unanswered scroll request is undone, so the next scroll asks for the same
                // page again.
                followedsPage--;
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }
}
