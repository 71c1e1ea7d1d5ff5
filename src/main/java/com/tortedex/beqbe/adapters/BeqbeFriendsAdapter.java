/*
 * Shows Friend entries as rows of name and round thumbnail, all inflated from one layout. The list
 * passed in is kept by reference and read by position, so changes made to it elsewhere show up
 * once the adapter is notified. Thumbnails load through Glide with shared options that fall back
 * to default_picture while loading and on error.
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

public class BeqbeFriendsAdapter extends RecyclerView.Adapter<BeqbeFriendsAdapter.MyViewHolder> {

    private final Friends friends;
    /**
     * Shared by every load so all rows use the same cache strategy and fallback image.
     */
    private final RequestOptions options;

    public BeqbeFriendsAdapter(Friends friends) {
        this.friends = friends;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.beqbe_friend_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Friend friend = friends.get(position);
        holder.friendNameTxt.setText(friend.name);
        // into() on the same view replaces any earlier request for it, so a recycled row does not
        // keep showing the previous friend's thumbnail once this load starts.
        Glide.with(holder.friendImage.getContext())
                .load(friend.thumbnail)
                .apply(options)
                .into(holder.friendImage);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the row's views once; every id must exist in beqbe_friend_item for the casts to
     * hold.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView friendNameTxt;
        final TextView friendDescTxt;
        final CircleImageView friendImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            friendNameTxt = (TextView) itemView.findViewById(R.id.friendNameTxt);
            friendDescTxt = (TextView) itemView.findViewById(R.id.friendDescTxt);
            friendImage = (CircleImageView) itemView.findViewById(R.id.friendImage);
        }
    }
}
