/*
 * Presents categories as a checkbox list, labelled with each category's translation for the user's
 * language. The adapter keeps the checked categories in checkedCats, seeded from each category's
 * selected flag. When limit is positive, no more than three can be checked; when limit is zero,
 * the last checked one cannot be unchecked. getCubeCats turns the checked set into a list of ids.
 */
package com.tortedex.beqbe.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CubeCategoriesAdapter extends RecyclerView.Adapter<CubeCategoriesAdapter.MyViewHolder> {

    private final Context cont;
    private List<Category> categories = new ArrayList<>();
    private List<Category> checkedCats = new ArrayList<>();
    private final ArrayList<Integer> cubeCats = new ArrayList<>();
    private final int limit;
    private final String userLocale;

    public CubeCategoriesAdapter(Context context, List<Category> categories, int limit){
        // Used as the key into each category's translations map; a language with no entry gives a
        // null label.
        userLocale = Util.getLanguage(context);
        this.categories = categories;
        // Seeds the checked set from categories already marked selected, so the limits below count
        // them from the start.
        for(Category cat : categories){
            if(cat.selected){
                checkedCats.add(cat);
            }
        }
        this.limit = limit;
        cont = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View itemView;
        switch(viewType){
            default:
            case 0:
                itemView = LayoutInflater.
                        from(parent.getContext()).
                        inflate(R.layout.categoria_select_item, parent, false);
                break;
        }

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Category cat = categories.get(position);
        final String catName = cat.translations.get(userLocale);
        holder.category.setText(catName);
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire the previous row's listener and change the selection.
        holder.category.setOnCheckedChangeListener(null);
        holder.category.setChecked(cat.selected);
        holder.category.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Category cat = categories.get(holder.getAdapterPosition());
                cat.selected = isChecked;
                if(isChecked){
                    // limit is only tested for being positive; the cap is always three. Example:
                    // limit 5 with three checked: checking a fourth sets its flag, shows the toast
                    // and unchecks it. setChecked(false) runs this listener again with isChecked
                    // false, which resets selected, and remove finds nothing to take out.
                    if(limit > 0 && checkedCats.size() == 3){
                        Toast.makeText(cont, R.string.limite_maximo_categorias, Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                    }
                    else{
                        boolean exists = false;
                        // Add/Remove from checkedCats
                        for(Category c: checkedCats){
                            if(c.equals(cat)){
                                exists = true;
                                break;
                            }
                        }

                        if(!exists){
                            checkedCats.add(cat);
                        }
                    }
                }
                else{
                    // With limit 0, unchecking the only checked category is refused.
                    // setChecked(true) runs this listener again; since limit is not positive it
                    // reaches the else branch, finds the category already present and does not add
                    // it twice.
                    if(limit == 0 && checkedCats.size() == 1){
                        Toast.makeText(cont, R.string.limite_minimo_categorias, Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                    }
                    else{
                        boolean exists = false;
                        // Add/Remove from checkedCats
                        for(Category c: checkedCats){
                            if(c.equals(cat)){
                                exists = true;
                                break;
                            }
                        }

                        if(exists){
                            checkedCats.remove(cat);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The same cubeCats list is cleared and refilled on each call, so a list returned earlier
     * changes when this is called again.
     */
    public ArrayList<Integer> getCubeCats() {
        cubeCats.clear();
        for (Category cat : checkedCats) {
            cubeCats.add(cat.id);
        }
        return cubeCats;
    }

    /**
     * Holds the single checkbox of a row, found once per inflated view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        final CheckBox category;

        MyViewHolder(View view) {
            super(view);
            category = (CheckBox) view.findViewById(R.id.categoryCheck);
        }

    }
}
