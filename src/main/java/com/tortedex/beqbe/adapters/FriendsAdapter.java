/*
 * Lists friends with a name and a circular picture, choosing between a selected and a normal row
 * layout from each friend's selected flag. getItemViewType maps the flag to 1 or 0, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the name and picture the
 * same way for both. The adapter attaches no click handling of its own.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Friends;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {

    private final Friends friends;
    private final RequestOptions options;


    public class MyViewHolder extends RecyclerView.ViewHolder  {

        final TextView friendNameTxt;
        final CircleImageView friendImage;

        /**
         * One holder class serves both layouts, so each must provide friendNameTxt and
         * friendImage.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            friendNameTxt = (TextView) itemView.findViewById(R.id.friendNameTxt);
            friendImage = (CircleImageView) itemView.findViewById(R.id.friendImage);
        }
    }

    public FriendsAdapter (Friends followeds) {
        // The list is kept as given, so later changes to it show once the adapter is notified.
        friends = followeds;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // view type 1 marks a selected friend
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.friend_item_selected, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.friend_item, parent, false);
                break;
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        Friend friend = friends.get(position);
        // Flipping selected takes effect only after a notify call, when RecyclerView asks for the
        // view type again and rebinds the row with the other layout.
        return friend.selected ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Friend ingredient = friends.get(position);
        holder.friendNameTxt.setText(ingredient.name);

        // Uses the default picture while loading and on a failed load.
        Glide.with(holder.friendImage.getContext()).load(ingredient.thumbnail)
                .apply(options)
                .into(holder.friendImage);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
