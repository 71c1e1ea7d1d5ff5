/*
 * Lets the user tick categories and returns the ids of the ticked ones to the caller. onCreate
 * takes the cached categories from CategoriesController, marks those whose ids came in the
 * "user_prefs" extra, and gives the list to a CubeCategoriesAdapter. If nothing is cached, it
 * shows a spinner, asks MyIntentService to fetch categories and waits for a local broadcast. The
 * receiver is registered only between onResume and onPause, and on success it replaces both cats
 * and the adapter's list. Saving puts the ids of selected entries in cats into the "cube_cats"
 * result extra.
 */
package com.tortedex.beqbe.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.CubeCategoriesAdapter;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.ArrayList;

public class UserPrefsActivity extends AppCompatActivity implements View.OnClickListener {

    private CubeCategoriesAdapter mAdapter;

    /**
     * Replaced in onCreate by the controller's categories, which may be null; the null case is
     * checked both in onCreate and in onClick.
     */
    private Categories cats = new Categories();

    private ProgressDialog progressDialog;

    private BroadcastReceiver mBcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prefs);

        findViewById(R.id.discardCube).setOnClickListener(this);
        findViewById(R.id.saveCube).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        cats = CategoriesController.getInstance(this).getCategories();

        Bundle b = getIntent().getExtras();

        // Final so the receiver can refill it; this same instance is given to the adapter, so
        // clearing and refilling it followed by notifyDataSetChanged updates the list without a
        // new adapter.
        final Categories auxCats2 = new Categories();

        if (b != null && b.containsKey("user_prefs")) {
            ArrayList<Integer> auxCats = b.getIntegerArrayList("user_prefs");

            if (auxCats != null && cats != null) {

                // Mark the categories the user had already chosen
                for (Category cat : cats) {
                    for (Integer i : auxCats) {
                        if (cat.id == i) {
                            cat.selected = true;
                            break;
                        }
                    }

                    // Every cached category is added whether or not it was chosen, so the order of
                    // cats is kept; e.g. ids 1,2,3 with prefs [2] give 1, 2 (selected), 3.
                    auxCats2.add(cat);
                }
            }
        }

        // Still empty here when there is no "user_prefs" extra, when that list is null, or when
        // cats is null or empty.
        if (auxCats2.isEmpty()) {

            if (cats == null || cats.isEmpty()) {
                // No cached categories: fetch them and wait for the broadcast
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                // The result comes back as a GET_CATEGORIES local broadcast, which mBcastReceiver
                // only sees while the activity is resumed.
                MyIntentService.startGettingCats(this);
            } else {
                auxCats2.addAll(cats);
            }
        }

        mAdapter = new CubeCategoriesAdapter(this, auxCats2, 0);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);

        mBcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                if ("com.tortedex.beqbe.services.action.GET_CATEGORIES".equals(intent.getAction())) {

                    // The spinner is closed on both error and success; the dialog only exists when
                    // a fetch was started.
                    if (progressDialog != null) progressDialog.dismiss();

                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_categorias, Toast.LENGTH_SHORT).show();
                    } else {
                        Categories catsAux = (Categories) intent.getSerializableExtra("categs");
                        // A missing or empty list leaves the current list as it is.
                        if (catsAux != null && !catsAux.isEmpty()) {
                            cats = catsAux;
                            // Fetched categories get no marks from "user_prefs", because the
                            // marking only runs in onCreate.
                            auxCats2.clear();
                            auxCats2.addAll(catsAux);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CATEGORIES");

        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver never stays registered after
        // the activity leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.discardCube:
                finish();
                break;
            case R.id.saveCube:
                // Reuses the launching intent, so its own extras, "user_prefs" among them, go back
                // together with "cube_cats".
                Intent in = getIntent();

                ArrayList<Integer> user_prefs = new ArrayList<>();

                // With no categories, an empty id list is returned.
                if (cats != null) {
                    for (Category cat : cats) {
                        if (cat.selected) {
                            user_prefs.add(cat.id);
                        }
                    }
                }

                in.putIntegerArrayListExtra("cube_cats", user_prefs);

                setResult(Activity.RESULT_OK, in);

                finish();
                break;
        }
    }
}
