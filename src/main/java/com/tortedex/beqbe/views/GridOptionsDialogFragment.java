/*
 * Builds an alert dialog that lists categories in a recycler view. Each tap flips a category's
 * selected flag, redraws that row and reports the category to the host activity. The Search button
 * reports to the host, unmarks every category in this dialog's list and dismisses. The All button
 * reports and dismisses without touching the marks. The host is found by casting the context the
 * fragment is attached to.
 */
package com.tortedex.beqbe.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.GridOptionsCatsAdapter;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;

/**
 * Grid options: pick several categories and search the grid for them, or go back to all cubes.
 * Each tap toggles a category and tells the host (onCatToggled); "Search" and "All" tell the host
 * and close. A search clears the selection marks, as the host clears its own selection then.
 */
public class GridOptionsDialogFragment extends DialogFragment {

    private static final String ARG_CATEGORIES = "categories";

    /**
     * Set in onAttach and nulled in onDetach, so every callback checks it for null before use.
     */
    private GridOptionsListener mListener;
    private Categories categories;

    public interface GridOptionsListener {
        void onTodosClicked();

        void onSearchCategories();

        void onCatToggled(Category cat);
    }

    public static DialogFragment getInstance(Categories categories) {
        GridOptionsDialogFragment fragment = new GridOptionsDialogFragment();
        Bundle args = new Bundle();
        // A null set is stored as an empty Categories, so onCreateDialog always reads a non-null
        // list and the recycler simply shows no rows.
        args.putSerializable(ARG_CATEGORIES, categories != null ? categories : new Categories());
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter, the row handler and clearSelection all use this one field, so a toggle made
        // here is seen by each of them.
        categories = (Categories) getArguments().getSerializable(ARG_CATEGORIES);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_grid_options, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gridOptionsCats);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final GridOptionsCatsAdapter adapter = new GridOptionsCatsAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ItemClickedListener() {
            @Override
            public void onClick(int position) {
                // The adapter was built from this same list, so the adapter position indexes it
                // directly.
                Category cat = categories.get(position);
                cat.selected = !cat.selected;
                // The view type follows the selection, so the row is rebuilt with the other layout.
                adapter.notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onCatToggled(cat);
                }
            }
        }));

        // The host is told before clearSelection runs, so the categories are still marked when
        // onSearchCategories is called.
        view.findViewById(R.id.gridOptionsSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSearchCategories();
                }
                clearSelection();
                dismiss();
            }
        });
        // Unlike Search, this leaves the selection marks as they are.
        view.findViewById(R.id.gridOptionsTodos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTodosClicked();
                }
                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    /**
     * Only the flags change; no adapter notify follows, because the dialog is dismissed right
     * after.
     */
    private void clearSelection() {
        for (Category cat : categories) {
            cat.selected = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming it, rather than on the first tap.
            mListener = (GridOptionsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GridOptionsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
