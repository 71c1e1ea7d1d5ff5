/*
 * Stand-in for mukeshsolanki's country-picker com.mukesh.countrypicker.CountryPicker: a dialog with
 * a search box over the list of countries (Country, from java.util.Locale). A tap tells the
 * listener the name, ISO code, dial code ("") and flag (0: no flag art) and closes the dialog.
 */
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds its own view in code: a search field above a plain one-line text list of country names,
 * whereas the library's picker shows a flag image beside each name in its rows.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        final List<Country> all = Country.getAllCountries();
        final List<Country> shown = new ArrayList<>(all);
        final List<String> names = new ArrayList<>();
        for (Country c : shown) names.add(c.getName());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getContext());
        search.setSingleLine();
        search.setHint(android.R.string.search_go);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        root.addView(search);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String q = s.toString().toLowerCase(Locale.getDefault());
                shown.clear();
                names.clear();
                for (Country c : all) {
                    if (c.getName().toLowerCase(Locale.getDefault()).contains(q)) {
                        shown.add(c);
                        names.add(c.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country c = shown.get(position);
                if (listener != null) listener.onSelectCountry(c.getName(), c.getCode(), c.getDialCode(), 0);
                dismissAllowingStateLoss();
            }
        });
        return root;
    }
}
