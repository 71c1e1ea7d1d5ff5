/*
 * Shows the user's friends in a paged list that starts from a cached copy and grows as pages
 * arrive from MyIntentService. onCreate loads the cache and requests page 1. When
 * updateFriendsList is handed a page, it merges that page by id into the single friends list the
 * adapter displays, saves the list back to the cache and works out the next page number. The
 * scroll listener requests the next page near the end of the list, and swipe-to-refresh starts
 * again from page 1. friendsPage, isLoading, hasMorePages and isRefreshing are shared between
 * these paths to gate page requests.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.BeqbeFriendsAdapter;
import com.tortedex.beqbe.controllers.BeqbeFriendsController;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.services.MyIntentService;

public class FriendsFragment extends Fragment {

    /**
     * Wraps the same friends list object, so every change to friends needs a matching notify call.
     */
    private BeqbeFriendsAdapter mAdapter;
    @BindView(R.id.alertsSwipe)
    SwipeRefreshLayout mySwipeRefreshLayout;
    @BindView(R.id.alertsRecyclerView)
    RecyclerView recyclerView;

    /**
     * Page last requested or derived; swipe refresh resets it to 1.
     */
    private int friendsPage = 1;
    /**
     * Toggled by the scroll listener: it is set when the end is reached and cleared once the user
     * scrolls back above it, so each visit to the end triggers at most one request.
     */
    private boolean isLoading = true;
    /**
     * False until a page result arrives, so the cached list alone never triggers scroll paging.
     */
    private boolean hasMorePages = false;
    /**
     * True while a scroll-triggered page request waits for its reply.
     */
    private boolean isRefreshing;
    private Friends friends;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cached list is shown immediately; a new empty Friends is used when nothing is
        // cached.
        friends = BeqbeFriendsController.getInstance(getContext()).getFriends();

        if (friends == null) {
            friends = new Friends();
        }

        mAdapter = new BeqbeFriendsAdapter(friends);

        // Page 1 is requested on every creation, even when a cached list exists, so newer friends
        // can be added at the top by updateFriendsList.
        MyIntentService.startGettingFriends(getContext(), 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversations_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The spinner is shown only for an empty list; a cached list appears without it.
        if (friends.isEmpty()) {
            isLoading = true;
            mySwipeRefreshLayout.setRefreshing(true);
        }

        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                friendsPage = 1;
                isLoading = true;

                MyIntentService.startGettingFriends(getContext(), friendsPage);
            }
        });

        setRecycler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner visually. A response arriving after onResume still updates the list.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request still in flight at onPause may have lost its reply there, so it is sent again.
        if (isRefreshing) {
            MyIntentService.startGettingFriends(getContext(), friendsPage);
        }
    }

    /**
     * A null or empty page only stops the spinner and leaves the list, page number and
     * hasMorePages as they were.
     */
    public void updateFriendsList(Friends friendsAux) {
        mySwipeRefreshLayout.setRefreshing(false);
        isRefreshing = false;

        // For example, a reply of 20 friends sets hasMorePages, while one of 13 ends scroll
        // paging.
        if (friendsAux != null && !friendsAux.isEmpty()) {

            if (friendsPage == 1) {
                addNewFriendsTolist(friendsAux);
            } else {
                addMoreFriendsTolist(friendsAux);
            }

            // The merged list, not just this page, is written back to the cache.
            BeqbeFriendsController.getInstance(getContext()).saveFriends(friends);

            // pages hold 20 friends each
            if (friendsPage == 1) {
                // After a page-1 load the page is derived from the list size at 20 per page. For
                // example, 40 or 43 friends give page 2, so the next scroll requests page 3. Later
                // pages keep the requested page number.
                friendsPage = Math.max(1, friends.size() / 20);
            }
            // A full response of 20 friends means more pages may follow.
            hasMorePages = friendsAux.size() % 20 == 0;
        }
    }

    /**
     * Appends friends from a later page whose id is not already listed, then notifies only the
     * appended range. With 20 shown and 3 new, firstItem is 20 and lastItem is 22, giving a range
     * of 3 starting at 20. One new friend makes firstItem equal to lastItem and gives a single
     * insert; none gives a range of 0.
     */
    private void addMoreFriendsTolist(Friends friendsAux) {
        int firstItem = friends.size();
        // Friends whose id is already in the list are skipped.
        for (Friend friend : friendsAux) {
            boolean exists = false;
            for (Friend friend2 : friends) {
                exists = exists || friend.id == friend2.id;
            }
            if (!exists) {
                friends.add(friend);
            }
        }
        int lastItem = friends.size() - 1;
        if (firstItem == lastItem) {
            mAdapter.notifyItemInserted(firstItem);
        } else {
            mAdapter.notifyItemRangeInserted(firstItem, friends.size() - firstItem);
        }
    }

    /**
     * Handles a page-1 reply. An empty list takes the whole page; otherwise friends with unseen
     * ids go to the top in reply order and existing entries stay. For example, [A, B] plus a reply
     * [C, A] becomes [C, A, B], with one insert at 0.
     */
    private void addNewFriendsTolist(Friends friendsAux) {
        if (friends.size() == 0) {
            friends.addAll(friendsAux);
            mAdapter.notifyItemRangeInserted(0, friendsAux.size());
        } else {
            Friends friends2 = new Friends();
            boolean exists;

            for (Friend friend: friendsAux) {
                exists = false;

                for (Friend friend2 : friends) {
                    if (friend.id == friend2.id) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    friends2.add(friend);
                }
            }

            friends.addAll(0, friends2);
            mAdapter.notifyItemRangeInserted(0, friends2.size());
        }
    }

    public void setRecycler() {
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward or zero scrolls are checked.
                if (dy >= 0) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    // With 20 items, 8 on screen and the last fully visible item at index 12, 12 +
                    // 8 reaches 20, so the end counts as reached.
                    if ((lastVisibleItem + visibleItemCount) >= totalItemCount && !isLoading) {
                        isLoading = true;
                        // isRefreshing blocks a second scroll request until updateFriendsList
                        // clears it.
                        if (hasMorePages && !isRefreshing) {
                            isRefreshing = true;
                            mySwipeRefreshLayout.setRefreshing(true);
                            friendsPage++;
                            MyIntentService.startGettingFriends(getContext(), friendsPage);
                        }
                    } else {
                        isLoading = false;
                    }

                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ItemClickedListener() {
            @Override
            public void onClick(int position) {
                // The tapped position indexes friends directly, which matches the adapter because
                // both share that list.
                Friend friend = friends.get(position);
                Intent convInt = new Intent(getContext(), ConversationActivity.class);
                convInt.putExtra("friend", friend);
                startActivity(convInt);
            }
        }));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
