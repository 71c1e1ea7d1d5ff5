/*
 * Shows the user's conversation list in a swipe-to-refresh RecyclerView and keeps it in step with
 * pages fetched through MyIntentService. The single `conversations` list is shared with the
 * adapter: each method changes that list in place and then calls the matching adapter notify
 * method, so the change must come before the notify. Fetched pages arrive through
 * updateConversationList, which merges page 1 into the held rows or appends later pages. Scrolling
 * near the end requests the next page, and updateConversationLastMessage moves a row with a new
 * message to the top.
 */
package com.tortedex.beqbe.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tortedex.beqbe.adapters.ConversationsAdapter;
import com.tortedex.beqbe.controllers.ConversationsController;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.Collections;

public class ConversationsFragment extends Fragment {
    private Conversations conversations;
    private ConversationsAdapter mAdapter;
    @BindView(R.id.alertsSwipe) SwipeRefreshLayout mySwipeRefreshLayout;
    @BindView(R.id.alertsRecyclerView) RecyclerView recyclerView;
    
    /**
     * Page last requested, or derived from the rows held; 1 means the reply is merged into the
     * held rows, anything higher means it is appended.
     */
    private int convsPage = 1;
    /**
     * Starts true, so the scroll listener requests a page only after a scroll that ends away from
     * the list end has cleared it.
     */
    private boolean isLoading = true; // for the listener
    /**
     * Set from each non-empty reply; an empty or null reply leaves the previous value.
     */
    private boolean hasMorePages = false; // for the listener
    /**
     * True while a next-page request is outstanding; it blocks further requests and makes onResume
     * apply the cached reply.
     */
    private boolean isRefreshing = false; // for the listener
    /**
     * Set when a row is opened, so that onResume re-sorts the list from the controller on return.
     */
    private boolean needsRearrenge = false;
    
    public static ConversationsFragment newInstance() {
        
        return new ConversationsFragment();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts from the controller's cached list so rows can show before the first reply; page 1
        // is requested right after.
        conversations = ConversationsController.getInstance(getContext()).getConversations();
        if (conversations == null)
        {
            conversations = new Conversations();
        }
        
        // The adapter gets this same list object; later code changes the list and then notifies
        // the adapter.
        mAdapter = new ConversationsAdapter(conversations);
        
        MyIntentService.startGettingConversations(getContext(), 1);
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversations_fragment,container,false);
        ButterKnife.bind(this, view);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // An empty list shows the spinner until the first reply reaches updateConversationList.
        if (conversations.isEmpty())
        {
            isLoading = true;
            mySwipeRefreshLayout.setRefreshing(true);
        }
        
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 1, whose reply is merged into the held rows rather than
                // appended.
                convsPage = 1;
                isLoading = true;
                MyIntentService.startGettingConversations(getContext(), convsPage);
            }
        });
        
        setRecycler();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The flag is written while the list is visible and removed again in onPause.
        SharedPreferences sp = getActivity().getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_in_conv_list", true);
        // Confirm the changes
        editor.apply();
        
        // Runs only after a row was opened, and only when there are rows and an adapter to notify.
        if (needsRearrenge && conversations != null && !conversations.isEmpty() && mAdapter != null)
        {
            rearrengeConversations();
        }
        // A page whose reply came while paused is taken from the cache, which holds the last reply.
        if (isRefreshing)
        {
            updateConversationList(ConversationsController.getInstance(getContext()).getConversations());
        }
    }
    
    
    /**
     * Replaces every row with the controller's list sorted by the Conversation ordering, notifying
     * removal of the old count and then insertion of the new one; 12 rows replaced by 13 notify 12
     * removed and 13 inserted. The flag is cleared first, so an empty controller list is not
     * retried on the next resume.
     */
    private void rearrengeConversations() {
        
        needsRearrenge = false;
        
        Conversations updatedConvList = ConversationsController.getInstance(getContext()).getConversations();
        if (updatedConvList != null && !updatedConvList.isEmpty())
        {
            Collections.sort(updatedConvList);
            int convsSize = conversations.size();
            conversations.clear();
            conversations.addAll(updatedConvList);
            mAdapter.notifyItemRangeRemoved(0, convsSize);
            mAdapter.notifyItemRangeInserted(0, conversations.size());
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    
        // Hides a spinner left on by a pending request; isRefreshing stays set so onResume can
        // pick up the reply.
        mySwipeRefreshLayout.setRefreshing(false);
        Activity activity = getActivity();
        if (activity != null)
        {
            SharedPreferences sp = activity.getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("is_in_conv_list");
            // Confirm the changes
            editor.apply();
        }
    }
    
    /**
     * Receives a fetched page. The spinner and isRefreshing are cleared even for a null or empty
     * reply, which changes no rows and leaves convsPage and hasMorePages as they were.
     */
    public void updateConversationList(Conversations conversationsAux)
    {
        mySwipeRefreshLayout.setRefreshing(false);
        isRefreshing = false;
        if (conversationsAux != null && !conversationsAux.isEmpty())
        {
            if (convsPage == 1)
            {
                addNewConvsTolist(conversationsAux);
            }
            else
            {
                addMoreConvsTolist(conversationsAux);
            }
            
            if (convsPage == 1)
            {
                // After a page-1 load the page is derived from the number of rows held, at 20 per
                // page: 40 or 45 rows give page 2. Later pages keep the requested page number.
                convsPage = Math.max(1, conversations.size() / 20);
            }
    
            // A full reply of 20 rows means more pages may follow.
            hasMorePages = conversationsAux.size()%20 == 0;
        }
    }
    
    /**
     * Appends rows from a later page after the held rows. With 40 held and 1 new row, firstItem
     * and lastItem are both 40 and a single insert is sent; with no new rows the range count is 0.
     */
    private void addMoreConvsTolist(Conversations conversationsAux) {
        
        int firstItem = conversations.size();
        
        // Rows whose id is already held are skipped.
        for (Conversation conv1 : conversationsAux)
        {
            boolean exists = false;
            for (Conversation conv2 : conversations)
            {
                // Ids are compared with ==, and the inner loop keeps scanning after a match.
                exists = exists || conv1.id == conv2.id;
            }
            if (!exists)
            {
                conversations.add(conv1);
            }
        }
        int lastItem = conversations.size() - 1;
        if (firstItem == lastItem)
        {
            mAdapter.notifyItemInserted(firstItem);
        }
        else
        {
            mAdapter.notifyItemRangeInserted(firstItem, conversations.size() - firstItem);
        }
    }
    
    /**
     * Merges a page-1 reply. An empty list takes the reply whole. Otherwise each reply row is
     * matched to a held row by id, or else by the conversator's id when both have one; a matched
     * row that differs takes the reply's unread, text and date, and unmatched rows are prepended
     * in reply order.
     */
    private void addNewConvsTolist(Conversations conversationsAux) {
    
        if (conversations.size() == 0)
        {
            conversations.addAll(conversationsAux);
        
            mAdapter.notifyItemRangeInserted(0, conversationsAux.size());
        }
        else
        {
            boolean exists = false;
            int convsSize = conversations.size();
            Conversations convs = new Conversations();
            Conversation convAux;
            int position = -1;
            for (Conversation conv1 : conversationsAux)
            {
                exists = false;
                for (Conversation conv2 : conversations)
                {
                    if (conv1.id == conv2.id)
                    {
                        exists = true;
                        // indexOf finds the position by equals, returning the first equal row.
                        position = conversations.indexOf(conv2);
                        break;
                    }
                    else if (conv1.conversator != null && conv2.conversator != null)
                    {
                        if (conv1.conversator.id == conv2.conversator.id)
                        {
                            exists = true;
                            position = conversations.indexOf(conv2);
                            break;
                        }
                    }
                }
            
                // position is not reset between reply rows, but it is read only when this row
                // matched, and a match sets it just before.
                if (!exists)
                {
                    convs.add(conv1);
                }
                else if (position >= 0)
                {
                    convAux = conversations.get(position);
                    if (!conv1.equals(convAux))
                    {
                        convAux.unread = conv1.unread;
                        convAux.text = conv1.text;
                        convAux.date = conv1.date;

                        // The updated row is passed as the change payload.
                        mAdapter.notifyItemChanged(position, convAux);
                    }
                }
            }
    
            // could have changed some
            // check if we have to add new
            if (!convs.isEmpty())
            {
                conversations.addAll(0, convs);
                mAdapter.notifyItemRangeInserted(0, convs.size());
            }
            else
            {
                // With no new rows every held row is rebound, even those the reply left unchanged.
                mAdapter.notifyItemRangeChanged(0, convsSize);
            }
        }
    }
    
    /**
     * Uses the bound recyclerView, so it must run after ButterKnife.bind in onCreateView.
     */
    public void setRecycler() {
        
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(mAdapter);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                // Only downward or idle scrolls are checked.
                if (dy >= 0)
                {
                    LinearLayoutManager manager =  (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    
                    // Fires when the visible count plus the last fully visible index reaches the
                    // total: with 6 visible, index 14 fully visible and 20 rows, 6 + 14 = 20
                    // triggers.
                    if ((visibleItemCount + lastVisibleItem) >= totalItemCount && !isLoading)
                    {
                        // isLoading is set even when no request goes out, so reaching the end
                        // again needs a scroll away first.
                        isLoading = true;
                        if (hasMorePages && !isRefreshing)
                        {
                            isRefreshing = true;
                            mySwipeRefreshLayout.setRefreshing(true);
                            // The page is advanced before the request, and updateConversationList
                            // keeps it for pages above 1.
                            ++convsPage;
                            MyIntentService.startGettingConversations(getContext(), convsPage);
                        }
                    }
                    else
                    {
                        isLoading = false;
                    }
                }
            }
        });
        
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerView, new ItemClickedListener() {
            @Override
            public void onClick(int position) {
                
                // Marks the row read locally and through the controller, rebinds it, and opens
                // ConversationActivity with the row as an extra; the flag makes onResume re-sort
                // on return.
                needsRearrenge = true;
                
                // open conversation ...
                Conversation conversation = conversations.get(position);
                conversation.unread = false;
                ConversationsController.getInstance(getContext()).updateConversation(conversation);

                mAdapter.notifyItemChanged(position);
     
                Intent convInt = new Intent(getContext(), ConversationActivity.class);
                convInt.putExtra("conversation", conversation);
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
    
    /**
     * Applies a message to the first row whose conversator's user_id equals the sender id: text,
     * date and unread are updated and the message is added to its messages, which are created if
     * null. The loop runs over a copy so the row can be moved in the held list; the copy's index
     * equals the held index because nothing moves before the match and the loop stops after it. A
     * message with no matching row changes nothing.
     */
    public void updateConversationLastMessage(Message msg)
    {
        Conversations convsAux = new Conversations(conversations);
        int oldPosition;
        Conversation auxConv;
        
        for (Conversation c : convsAux)
        {
            if (c.conversator != null && c.conversator.user_id == msg.sender_id)
            {
                oldPosition = convsAux.indexOf(c);
                auxConv = conversations.get(oldPosition);
                auxConv.text = msg.text;
                auxConv.date = msg.date;
                auxConv.unread = true;
                if (auxConv.messages == null)
                {
                    auxConv.messages = new Messages();
                }
                auxConv.messages.add(msg);
                
                // A row already at the top only needs rebinding. Any other row is moved to
                // position 0 so the newest message leads, and rebound there.
                if (oldPosition > 0)
                {
                    conversations.remove(oldPosition);
                    conversations.add(0, auxConv);
                    // The move animates the row to the top, and the change then rebinds it with
                    // the new text.
                    mAdapter.notifyItemMoved(oldPosition, 0);
                    mAdapter.notifyItemChanged(0, auxConv);
                }
                else
                {
                    mAdapter.notifyItemChanged(0, auxConv);
                }
                break;
            }
        }
    }
}
