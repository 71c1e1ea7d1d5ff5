/*
 * Lists the collections (boxes) of a profile qube by name and leaves out highlighted boxes.
 * Tapping a row opens that box's qubes in GenericQubeListActivity, titled with the box name. boxes
 * holds the filtered boxes and titles holds their names in the same order, so one list position
 * indexes both.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortedex.beqbe.cell.adapters.SimpleCellAdapter;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileCollectionsActivity extends BaseActivity {
	
	List<Box> boxes;
	List<String> titles;
	SimpleCellAdapter b_adapter;
	ListView listView;
	
	Qube qube;
	
	TextView title;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_collections);
        
        listView = (ListView) findViewById(R.id.simple_list);
        title = (TextView) findViewById(R.id.header_title);
        
        qube = (Qube) getIntent().getExtras().get("qube");
        title.setText(String.format(getString(R.string.collections_of), qube.getName()));
        
        boxes = new ArrayList<Box>();
        titles = new ArrayList<String>();
        
        // Highlighted boxes are skipped here, so a row position no longer matches the qube's own
        // box order.
        for (Box b : qube.getBoxes()) {
        	if (!b.getHighlighted()) {
        		boxes.add(b);
        	}
        }
        
        // getTitles fills titles from the filtered boxes before the adapter is built, so row i is
        // named after boxes.get(i).
        b_adapter = new SimpleCellAdapter(this, R.layout.cell_simple, getTitles());
		listView.setAdapter(b_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Box box = boxes.get(position);
				
				Intent intent = new Intent(ProfileCollectionsActivity.this, GenericQubeListActivity.class);
				Bundle b = new Bundle();
				b.putString("title", box.getName());
				// The cast needs the box's qube list to be Serializable at runtime, or it throws
				// ClassCastException.
				b.putSerializable("qubes", (Serializable) box.getQubes());
				intent.putExtras(b);
				startActivity(intent);
				
			}
		});
        
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Perfil Colecciones");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatsHelper.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		StatsHelper.onPause(this);
		super.onPause();
	}
    
    /**
     * Clears and refills the same titles list object rather than making a new one, in the same
     * order as boxes.
     */
    public List<String> getTitles() {
    	titles.clear();
    	for(Box b : boxes ) {
    		titles.add(b.getName());
    	}
    	return titles;
    }
}
