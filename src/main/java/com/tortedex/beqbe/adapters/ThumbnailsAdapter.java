package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.ThumbnailItem;

import java.util.List;

/**
 * Row of photo-filter previews: each item shows its already filtered thumbnail bitmap. Taps are
 * read by listener.FilteredImageTouchListener through getItem.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    private final List<ThumbnailItem> dataSet;

    public ThumbnailsAdapter(List<ThumbnailItem> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailsViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(dataSet.get(position).image);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public ThumbnailItem getItem(int position) {
        return dataSet.get(position);
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ThumbnailsViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
        }
    }
}
