/*
 * Lists the profile's boxes that are not highlighted, split into a private section and a public
 * section, after fetching them with GetBoxesTask. The add button opens NewCollectionActivity with
 * an empty Box to create a new collection. Tapping a row maps the list position back to a box and
 * opens MyCollectionDetailActivity with that box and its contents. When either child activity
 * returns RESULT_OK with reload=true, the boxes are fetched again and the list adapter is rebuilt.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.SeparatedListAdapter;
import com.tortedex.beqbe.cell.adapters.SimpleCellAdapter;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetBoxesTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyProfileCollectionsActivity extends BaseActivity {

	public int MUST_RELOAD = 10202;
	ListView listView;
	TextView title;
	Qube qube;
	List<Box> privateBoxes;
	List<Box> publicBoxes;
	List<Box> boxes;
	SimpleCellAdapter boxAdapter;
	SeparatedListAdapter adapter;
	ImageButton addButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile_collections);
		listView = (ListView) findViewById(R.id.simple_list);
		title = (TextView) findViewById(R.id.header_title);
		addButton = (ImageButton) findViewById(R.id.addButton);

		// The qube extra is required; its name fills the header title.
		qube = (Qube)getIntent().getExtras().get("qube");
		title.setText(String.format(getString(R.string.collections_of),qube.getName()));
		
		boxes = new ArrayList<Box>();
		publicBoxes = new ArrayList<Box>();
		privateBoxes = new ArrayList<Box>();
		
		loadBoxes();
		
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileCollectionsActivity.this, NewCollectionActivity.class);
				// A fresh Box plus editing=false tells NewCollectionActivity to create a box
				// rather than edit one.
				intent.putExtra("box", new Box());
				intent.putExtra("editing", false);
				startActivityForResult(intent, MUST_RELOAD);	
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				
				//Pillo el Box del grupo pinchado (si pinchan el Public o el Private, que pueden no estar los dos).
				int type = adapter.getItemViewType(pos);
				Box box = null;
				// Positions count section header rows, and the private section is always added
				// first when it is present. Example: with 3 private and 2 public boxes, row 0 is a
				// header, rows 1–3 are private, row 4 is a header and rows 5–6 are public. Row 5
				// then gives index 5-3-2=0 in publicBoxes. When there are no private boxes, the
				// public section is first, so type 1 indexes publicBoxes with pos-1.
				if(type == 1){
					if(!privateBoxes.isEmpty()){
						box = privateBoxes.get(pos-1);
					}else{
						box = publicBoxes.get(pos-1);
					}
				}else if(type == 2){
					box = publicBoxes.get(pos-privateBoxes.size()-2);
				}
				
				Intent intent = new Intent(MyProfileCollectionsActivity.this, MyCollectionDetailActivity.class);
				Bundle bundle = new Bundle();

				// The box and its contents are passed to the detail screen, which edits that box
				// and reports back through onActivityResult.
				List<Qube> qubes = LibraryController.getController().getContentOfBox(box);
				
				bundle.putSerializable("qubes", (Serializable)qubes);
				bundle.putSerializable("box", box);
				intent.putExtras(bundle);
				startActivityForResult(intent, MUST_RELOAD);	
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	  	StatsHelper.onStart(this, "Mi Perfil Colecciones");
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
	
	public void loadBoxes() {
        FNGProgress.show();
        
		new GetBoxesTask() {
		 	@Override
		 	protected void onPostExecute(List<Box> result) {
		 		processResponse(result);
		    }
		}.execute();
	}

	public void processResponse(List<Box> result) {
        // A null result leaves the previous lists and adapter in place, but the progress indicator
        // is still dismissed below.
        if(result!=null){
        	publicBoxes.clear();
	        privateBoxes.clear();
	        
        	boxes = result;
        	//Split the non-highlighted Boxes into public and private
        	for(Box box:boxes){
        		// Highlighted boxes fall into neither branch, so they are left out of the list
        		// entirely.
        		if(!box.getHighlighted() && box.getPublished()){
        			publicBoxes.add(box);
        		}else if(!box.getHighlighted() && !box.getPublished()){
        			privateBoxes.add(box);
        		}
        	}
        	
        	// A new adapter is built on each load. The order of sections, private then public and
        	// each only when non-empty, is what the position arithmetic in the click handler
        	// depends on.
        	adapter = new SeparatedListAdapter(this);
        	if(!privateBoxes.isEmpty()){
        		adapter.addSection(this.getString(R.string.private_collections), new SimpleCellAdapter(this, R.layout.cell_simple, getTitles(privateBoxes)));
            }
        	if(!publicBoxes.isEmpty()){
        		adapter.addSection(this.getString(R.string.public_collections), new SimpleCellAdapter(this, R.layout.cell_simple, getTitles(publicBoxes)));
        	}

        	listView.setAdapter(adapter);
        }
        FNGProgress.dismiss();
	}
	
	/**
	 * Builds the row titles in the same order as the given boxes, so a row index within a section
	 * equals the box's index in its list.
	 */
	public List<String> getTitles(List<Box> boxesList){
		List<String> titles = new ArrayList<String>();
		
		for(Box box:boxesList){
			titles.add(box.getName());
		}
		return titles;
	}
	
	//ONACTIVITYRESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
	    case RESULT_OK: {
	        if(data != null){
	        	// Only an explicit reload=true triggers a refetch; a RESULT_OK without it changes
	        	// nothing.
	        	Boolean reload = data.getBooleanExtra("reload", false);
	        	if(reload){
	        		loadBoxes();
	        	}
	        }
	       break;
	     }
		}
	}

}
