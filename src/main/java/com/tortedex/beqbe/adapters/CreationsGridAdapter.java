/*
 * Shows Creation entries as grid cells sized from a width given by the caller. The thumbnail is
 * width by width and the title is a third of width tall. A saved marker appears on private
 * creations owned by the user whose id is passed in. Tapping a cell opens CubeActivityWebView with
 * that creation's id and the creation itself.
 */
package com.tortedex.beqbe.adapters;

import android.content.Intent;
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
import com.tortedex.beqbe.model.Creation;
import com.tortedex.beqbe.model.Creations;
import com.tortedex.beqbe.views.CubeActivityWebView;

public class CreationsGridAdapter extends RecyclerView.Adapter<CreationsGridAdapter.MyViewHolder> {

    private final Creations creations;
    private final int width;
    private final int profId;
    private final RequestOptions options;

    /**
     * A null list is replaced by an empty Creations, so getItemCount returns 0 and no bind call
     * sees null.
     */
    public CreationsGridAdapter(Creations creations, int width, int profId) {
        if(creations == null){
            this.creations = new Creations();
        }
        else{
            this.creations = creations;
        }

        this.width = width;
        this.profId = profId;
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public CreationsGridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qube_list_item_2, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CreationsGridAdapter.MyViewHolder holder, int pos) {
        final Creation creation = creations.get(pos);
        holder.title.setText(creation.name);
        // The marker shows only when both hold: the creation is not public and its creator_user_id
        // equals profId. A public creation by the same user hides it.
        if(!creation.is_public && profId == creation.creator_user_id){
            holder.savedCube.setVisibility(View.VISIBLE);
        }
        else {
            holder.savedCube.setVisibility(View.GONE);
        }

        // Loaded with no empty check; into() on this view replaces any earlier request, so
        // recycled cells do not keep a stale image once this load starts.
        Glide.with(holder.thumb.getContext())
                .load(creation.thumbnail)
                .apply(options)
                .into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return creations.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        private SquareImageView thumb;
        private AppCompatImageView savedCube;

        private MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.qube_title);
            thumb = (SquareImageView) view.findViewById(R.id.imageView2);
            savedCube = (AppCompatImageView) view.findViewById(R.id.savedCube);

            // The thumbnail and title must sit directly in a RelativeLayout, or these casts throw.
            // Example: width 300 gives a 300 by 300 thumbnail and a title 100 tall; width 200
            // gives a title of Math.round(66.67), which is 67.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
            lp.width = width;
            lp.height = width;
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) title.getLayoutParams();
            lp1.height = Math.round((float)width/3);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so items inserted or
            // removed since binding still map to the right creation.
            int pos = getAdapterPosition();
            Creation creation = creations.get(pos);
            Intent i = new Intent(v.getContext(), CubeActivityWebView.class);
            // Passing the creation as an extra requires Creation to be Serializable or Parcelable,
            // because putExtra has no overload for a plain Object.
            i.putExtra("com.tortedex.beqbe.CUBE_ID", creation.id);
            i.putExtra("com.tortedex.beqbe.CUBE", creation);
            v.getContext().startActivity(i);

        }
    }
}
