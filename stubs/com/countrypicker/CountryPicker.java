/*
 * Stand-in for roomorama's AndroidCountryPicker com.countrypicker.CountryPicker: a dialog listing
 * the countries of java.util.Locale by name; a tap tells the listener the name and ISO code. The
 * caller dismisses it (as the app does).
 */
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        final Locale[] countries = new Locale[Locale.getISOCountries().length];
        String[] names = new String[countries.length];
        for (int i = 0; i < countries.length; i++) countries[i] = new Locale("", Locale.getISOCountries()[i]);
        final Collator collator = Collator.getInstance();
        Arrays.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return collator.compare(a.getDisplayCountry(), b.getDisplayCountry());
            }
        });
        for (int i = 0; i < countries.length; i++) names[i] = countries[i].getDisplayCountry();

        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelectCountry(countries[position].getDisplayCountry(), countries[position].getCountry());
                }
            }
        });
        return list;
    }
}
