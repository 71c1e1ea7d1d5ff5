/*
 * Shows a dialog that lists the current year and the hundred years before it, newest first, and
 * passes the tapped year to the host activity before closing. onCreate builds the year array and
 * adapter once. onCreateDialog inflates the layout and wires the RecyclerView, its divider and its
 * touch listener to that adapter. onAttach binds the host as the listener the touch callback
 * reports to.
 */
package com.tortedex.beqbe.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.YearsAdapter;
import com.tortedex.beqbe.decorations.DividerItemDecoration;
import com.tortedex.beqbe.listener.YearItemTouchListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    YearDialogListener mListener;
    private YearsAdapter yearsAdapter;

    public static DatePickerFragment newInstance() {
        DatePickerFragment f = new DatePickerFragment();

        // Supply args as an argument.
        Bundle b = new Bundle();
        // The bundle stays empty because the dialog needs no inputs.
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int[] years = createArrayYears();

        // onCreate runs before onCreateDialog, so the adapter exists by the time the RecyclerView
        // is set up.
        yearsAdapter = new YearsAdapter(years);
    }

    /**
     * If the current year is Y, index 0 holds Y and index 100 holds Y minus 100. That gives 101
     * entries, exactly the array length, with j running from 0 to 100.
     */
    private int[] createArrayYears() {
        Calendar c = Calendar.getInstance();
        int[] auxYears = new int[101];
        int firstYear = c.get(Calendar.YEAR);
        // Moving the calendar back 100 years sets the lower bound, so the loop stops once i drops
        // below Y minus 100.
        c.add(Calendar.YEAR, -100);
        int lastYear = c.get(Calendar.YEAR);
        for (int i = firstYear, j = 0; i >= lastYear; i--, j++)
            auxYears[j] = i;
        return auxYears;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleDos);
        // The root is null because the AlertDialog supplies the parent once the view is passed to
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_year_picker, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.yearRecycler);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(yearsAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // The touch listener turns a tapped row into its year and hands that int to onItemClick.
        recyclerView.addOnItemTouchListener(new YearItemTouchListener(getActivity(), new YearItemTouchListener.OnItemClickListener() {
            @Override public void onItemClick(int year) {
                // The host is told the year before the dialog is dismissed, so the value is
                // delivered even as the fragment closes.
                mListener.onYearSelected(year);
                // After year is selected, dismiss the YearsDialog
                DatePickerFragment.this.dismiss();
            }
        }));

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the YearDialogListener so we can send events to the host
            mListener = (YearDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks. */
    interface YearDialogListener {
        void onYearSelected(int year);
    }
}
