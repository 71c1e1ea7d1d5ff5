/*
 * Shows BoxNew entries as grid cells, each with a title and a square thumbnail, all inflated from
 * boxes_grid_item. The boxes list is kept by reference and read by position. A non-empty thumbnail
 * loads through Glide with shared options; an empty or null one shows default_picture.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SquareImageView;
import com.tortedex.beqbe.model.BoxNew;
import com.tortedex.beqbe.model.BoxesNew;

public class BoxesGridAdapter extends RecyclerView.Adapter<BoxesGridAdapter.MyViewHolder> {

    private final BoxesNew boxes;
    /**
     * Created once and applied to every thumbnail load: automatic disk caching, with
     * default_picture as both placeholder and error image.
     */
    private final RequestOptions options;

    public BoxesGridAdapter(BoxesNew boxes) {
        this.boxes = boxes;
        this.options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);
    }

    @Override
    public BoxesGridAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.boxes_grid_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BoxesGridAdapter.MyViewHolder holder, int pos) {
        final BoxNew box = boxes.get(pos);
        holder.title.setText(box.name);
        // TextUtils.isEmpty is true for both null and "", so either case skips the network load.
        if(!TextUtils.isEmpty(box.thumbnail)) {
            Glide.with(holder.itemView.getContext())
                    .load(box.thumbnail)
                    .apply(options)
                    .into(holder.thumb);
        }
        else{
            // Cancels any load still pending on this recycled view before setting the default
            // picture, so an old thumbnail cannot land on this cell.
            Glide.with(holder.itemView.getContext()).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_picture);
        }
    }

    @Override
    public int getItemCount() {
        return boxes.size();
    }

    /**
     * Holds the title and thumbnail views, found once per inflated cell.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        private SquareImageView thumb;

        private MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.box_title);
            thumb = (SquareImageView) view.findViewById(R.id.box_image);

        }
    }
}
