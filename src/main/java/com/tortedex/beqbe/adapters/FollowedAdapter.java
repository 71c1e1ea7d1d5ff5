/*
 * Shows the followed users as a grid of names and square thumbnails, reusing the cube grid's item
 * layout. Tapping a cell looks up the user at the holder's current position and opens that user's
 * profile screen. Thumbnails load through Glide with the default picture as placeholder and error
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
import com.tortedex.beqbe.model.Followed;
import com.tortedex.beqbe.model.Followeds;
import com.tortedex.beqbe.views.OtherProfileActivity;

public class FollowedAdapter extends RecyclerView.Adapter<FollowedAdapter.MyViewHolder> {

    private final Followeds followeds;
    private final RequestOptions options;
    private final int width;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        private SquareImageView thumb;

        private MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.qube_title);
            thumb = (SquareImageView) view.findViewById(R.id.imageView2);
            // The shared layout's saved-cube badge is hidden once at creation, and binding never
            // shows it again.
            view.findViewById(R.id.savedCube).setVisibility(View.GONE);
            // Sizes the thumbnail to width by width; the cast needs a RelativeLayout parent.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
            lp.width = width;
            lp.height = width;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            Followed followed = followeds.get(pos);

            Intent i = new Intent(v.getContext(), OtherProfileActivity.class);
            // The profile screen receives IS_MINE as false and the followed user's id as extras.
            i.putExtra("com.tortedex.beqbe.IS_MINE", false);
            i.putExtra("com.tortedex.beqbe.USER_ID", followed.user_id);

            v.getContext().startActivity(i);
        }
    }

    public FollowedAdapter(Followeds followeds, int widthTmp) {
        // A null list is replaced with an empty one, so getItemCount returns 0 instead of
        // throwing.
        if (followeds == null)
            this.followeds = new Followeds();
        else
            this.followeds = followeds;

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
        Followed followed = followeds.get(position);
        holder.title.setText(followed.name);

        // The shared options supply the default picture while loading and if the load fails.
        Glide.with(holder.thumb.getContext()).load(followed.thumbnail)
                .apply(options)
                .into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return followeds.size();
    }
}
