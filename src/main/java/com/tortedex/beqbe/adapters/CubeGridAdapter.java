/*
 * Shows cubes as a grid of cells, each with a title, a square thumbnail sized to a width given by
 * the caller, and a saved badge shown only for some of the viewer's own cubes. A tap reads the
 * shared cube list at the holder's current position. Profile-type entries open a deep link built
 * from their slug. All other entries open the web view screen, with the cube attached as extras.
 */
package com.tortedex.beqbe.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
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
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.views.CubeActivityWebView;
import com.tortedex.beqbe.views.DeepLinksActivity;

public class CubeGridAdapter extends RecyclerView.Adapter<CubeGridAdapter.MyViewHolder> {

    private final Cubes qubesList;
    private final RequestOptions options;
    private final int width;
    private final int profId;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        private SquareImageView thumb;
        private AppCompatImageView savedCube;

        private MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.qube_title);
            thumb = (SquareImageView) view.findViewById(R.id.imageView2);
            savedCube = (AppCompatImageView) view.findViewById(R.id.savedCube);
            // Makes the thumbnail width by width; the cast requires the image's parent in
            // qube_list_item_2 to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
            lp.width = width;
            lp.height = width;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent i;
            // The position is read at click time rather than captured at bind time, so it follows
            // later moves and inserts.
            int pos = getAdapterPosition();
            Cube cube = qubesList.get(pos);
            Context cont = v.getContext();

            if ("profile".equalsIgnoreCase(cube.type)) {
                // The resource is a format string whose placeholder receives the slug, and the
                // result becomes the intent's data URI.
                String cubeUrl = String.format(cont.getString(R.string.profile_preurl_search), cube.slug);
                i = new Intent(cont, DeepLinksActivity.class);
                // NO_HISTORY keeps the deep link screen out of the back stack once the user leaves
                // it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.setData(Uri.parse(cubeUrl));
            }else {
                Cube cubeA = qubesList.get(pos);
                i = new Intent(v.getContext(), CubeActivityWebView.class);
                i.putExtra("com.tortedex.beqbe.CUBE_ID", cubeA.id);
                // Passing the whole Cube as an extra requires Cube to be Parcelable or
                // Serializable.
                i.putExtra("com.tortedex.beqbe.CUBE", cubeA);
            }

            cont.startActivity(i);
        }
    }

    public CubeGridAdapter(Cubes qubesList, int widthTmp, int profId) {
        this.qubesList = qubesList;
        width = widthTmp;
        this.profId = profId;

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
        Cube cube = qubesList.get(position);
        holder.title.setText(cube.name);

        // Both branches set visibility because recycled holders keep the previous cube's state.
        // For example, privacy_level 2 with creator 7 and profId 7 shows the badge, while
        // privacy_level 3 hides it.
        if (cube.privacy_level < 3 && cube.creator_user_id == profId)
            holder.savedCube.setVisibility(View.VISIBLE);
        else
            holder.savedCube.setVisibility(View.GONE);

        // loading cube cover using Glide library
        if (cube.thumbnail == null) {
            // Clearing cancels any load still pending for this recycled view, so an earlier cube's
            // image cannot land after the default picture is set.
            Glide.with(holder.itemView.getContext()).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_picture);
        }
        else {
            Glide.with(holder.thumb.getContext()).load(cube.thumbnail.getThumbUrlCrop())
                    .apply(options)
                    .into(holder.thumb);
        }
    }

    @Override
    public int getItemCount() {
        return qubesList.size();
    }
}
