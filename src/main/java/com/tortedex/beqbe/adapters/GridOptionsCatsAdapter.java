/*
 * Shows a list of categories, one row each, with a row layout chosen by the category's selected
 * flag and text taken from its translation for the language read at construction. getItemViewType
 * picks the layout, onCreateViewHolder inflates it and onBindViewHolder fills in the name. The
 * list passed in is kept by reference, so callers that change it or change a selected flag must
 * notify the adapter before rows update.
 */
package com.tortedex.beqbe.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class GridOptionsCatsAdapter extends RecyclerView.Adapter<GridOptionsCatsAdapter.MyViewHolder> {

    private List<Category> categories = new ArrayList<>();
    private final Context cont;
    private final String userLocale;

    public GridOptionsCatsAdapter(Context cont, List<Category> categories) {
        // The language is read once here, so a later locale change shows only after a new adapter
        // is built.
        this.userLocale = Util.getLanguage(cont);
        this.categories = categories;
        this.cont = cont;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_options_cat_item_selected, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_options_cat_item, parent, false);
                break;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Category cat = categories.get(position);

        // The text shown is the translation stored under the saved language key.
        holder.catName.setText(cat.translations.get(userLocale));
    }

    @Override
    public int getItemViewType(int position) {
        Category cat = categories.get(position);

        // Type 1 picks the selected layout in onCreateViewHolder, and any other value falls to the
        // plain one, so flipping the flag needs a change notification to swap layouts.
        return cat.selected?1:0;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView catName;
        final AppCompatImageButton catSelImg;

        MyViewHolder(View view) {
            super(view);
            catName = view.findViewById(R.id.cat_name);
            catSelImg = view.findViewById(R.id.cat_selected_img);
        }
    }
}
