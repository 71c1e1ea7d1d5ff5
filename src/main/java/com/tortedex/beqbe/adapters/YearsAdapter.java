/*
 * Shows an int array of years as a list with one text row per element, and lets callers map a
 * position back to its year.
 */
package com.tortedex.beqbe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedex.beqbe.R;

public class YearsAdapter extends RecyclerView.Adapter<YearsAdapter.YearsHolder> {

    /**
     * Kept by reference; its length is the item count.
     */
    private int[] years;

    public YearsAdapter(int[] years) {
        this.years = years;
    }

    @Override
    public YearsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year,parent,false);
        return new YearsHolder(view);
    }

    @Override
    public void onBindViewHolder(YearsHolder holder, int position) {
        int year = years[position];

        holder.year.setText(String.valueOf(year));
    }

    @Override
    public int getItemCount() {
        return years.length;
    }

    public int getItemAtPosition(int position){
        // Positions outside the array throw ArrayIndexOutOfBoundsException, as they do in
        // onBindViewHolder.
        return years[position];
    }

    class YearsHolder extends RecyclerView.ViewHolder{
        private final TextView year;

        YearsHolder(View itemView) {
            super(itemView);
            year = itemView.findViewById(R.id.year);
        }
    }

}
