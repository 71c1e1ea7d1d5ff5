/*
 * Shows the followers as a grid of names and square thumbnails, reusing the cube grid's item
 * layout. A tap reads the follower at the holder's current position and starts the profile screen
 * for that user id. Images load through Glide, with the default picture as placeholder and error
 * image.
 */
package com.tortedex.beqbe.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SquareImageView;
import com.tortedex.beqbe.model.Follower;
import com.tortedex.beqbe.model.Followers;
import com.tortedex.beqbe.views.OtherProfileActivity;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.MyViewHolder> {

    private final Followers followers;
    private final RequestOptions options;
    private final int width;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        private SquareImageView thumb;

        private MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.qube_title);
            thumb = (SquareImageView) view.findViewById(R.id.imageView2);
            // The saved-cube badge from the shared layout is hidden at creation and stays hidden
            // for every follower.
            view.findViewById(R.id.savedCube).setVisibility(View.GONE);
            // Both sides are set to width, and the cast assumes the thumbnail sits in a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
            lp.width = width;
            lp.height = width;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is taken when the tap happens, so the follower picked matches the
            // list's current order.
            int pos = getAdapterPosition();
            Follower follower = followers.get(pos);

            Intent i = new Intent(v.getContext(), OtherProfileActivity.class);
            i.putExtra("com.tortedex.beqbe.IS_MINE", false);
            i.putExtra("com.tortedex.beqbe.USER_ID", follower.user_id);

            v.getContext().startActivity(i);
        }
    }

    public FollowerAdapter(Followers followers, int widthTmp) {
        // Falling back to an empty Followers keeps size and get calls from hitting a null list, so
        // the grid shows no cells.
        if (followers == null)
            this.followers = new Followers();
        else
            this.followers = followers;

        width = widthTmp;

        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qube_list_item_2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Follower follower = followers.get(position);
        holder.title.setText(follower.name);

        // Shows the default picture while the image loads and again if it fails.
        Glide.with(holder.thumb.getContext()).load(follower.thumbnail)
                .apply(options)
                .into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return followers.size();
    }
}
