/*
 * Lists contacts that can be invited, showing each one's email and using a separate row layout for
 * contacts marked selected. getItemViewType turns each selected flag into 1 or 0,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder sets the email text.
 * Toggling a flag swaps the layout only after the adapter is told that item changed.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.EmailsResponse;

import java.util.List;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.MyViewHolder> {

    /**
     * Kept by reference: its size is the item count and its order the row order.
     */
    private final List<EmailsResponse.CanInvite> contacts;

    public InviteFriendsAdapter(List<EmailsResponse.CanInvite> contacts) {
        this.contacts = contacts;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.invite_contacts_selected_item, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.invite_contacts_item, parent, false);
                break;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EmailsResponse.CanInvite contact = contacts.get(position);

        holder.contactEmail.setText(contact.email);
    }

    @Override
    public int getItemViewType(int position) {
        EmailsResponse.CanInvite contact = contacts.get(position);

        // Selected contacts get type 1 and the selected layout; all others get 0.
        return contact.selected?1:0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView contactEmail;

        public MyViewHolder(View itemView) {
            super(itemView);

            contactEmail = itemView.findViewById(R.id.contactEmail);
        }
    }
}
