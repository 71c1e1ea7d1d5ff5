/*
 * Shows the qubes of one box in a grid under a header titled with the box name, and lets the user
 * edit or delete that box. Edit opens NewCollectionActivity for a result, and an edited box
 * returned with RESULT_OK replaces the held box and its title. Delete asks for confirmation, then
 * runs DeleteBoxTask with the box id and hands its outcome to processResponse. Whenever the box is
 * edited, reloaded or deleted, mustReloadPreviousActivity sets this activity's result so the
 * caller knows to refresh its own box list.
 */
package com.tortedex.beqbe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.DeleteBoxTask;
import com.tortedex.beqbe.task.GetBoxesTask;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionDetailActivity extends BaseActivity implements
		QubeAdapterReloaderListener {
	
	//TODO Recibir true o false si estamos editando o no (de esta manera se hará un mensaje u otro).
	public int MUST_RELOAD = 18131;
	
	GridView gridView;
	List<Qube> qubes;
	QubeGridAdapter qubeAdapter;
	
	String title;
	String qubeTypes;
	Box box;
	
	TextView listTitle;
	LinearLayout header;
	ImageButton editButton;
	ImageButton deleteButton;
	
	Boolean editing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_qube_list);

		gridView = (GridView) findViewById(R.id.qubeGridViewSimple);
		listTitle = (TextView) findViewById(R.id.header_title);
		header = (LinearLayout) findViewById(R.id.header);
		editButton = (ImageButton) findViewById(R.id.editButton);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);

		// The extras bundle must exist; the qubes and box extras are read through unchecked casts,
		// and either may be absent.
		qubes = (List<Qube>) getIntent().getExtras().get("qubes");
		box = (Box) getIntent().getExtras().get("box");
		qubeTypes = getIntent().getExtras().getString("qubeTypes");
		
		
		// The header is hidden when no box was passed or its name is empty; a non-null box is
		// expected to have a non-null name.
		if(box != null && !box.getName().equals("")){
			listTitle.setText(box.getName());
		}else{
			header.setVisibility(View.GONE);
		}
		
		// An empty list keeps the adapter and reloadAdapter's clear/addAll working when no qubes
		// were passed.
		if (qubes == null) {
			qubes = new ArrayList<Qube>();
		}
		
		// The adapter gets this same list instance, so reloadAdapter can clear and refill it and
		// then notify. This activity is registered as its QubeAdapterReloaderListener.
		qubeAdapter = new QubeGridAdapter(this, R.layout.cell_qube,
				qubes, this);
		gridView.setAdapter(qubeAdapter);
		
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectionDetailActivity.this, NewCollectionActivity.class);
				intent.putExtra("box", box);
				intent.putExtra("editing", true);
				// onActivityResult checks only the result code, so MUST_RELOAD serves just to
				// start the activity for a result.
				startActivityForResult(intent, MUST_RELOAD);	
			}
		});
		
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
			        	    /** positive button pressed */
							FNGProgress.show();
							// The progress indicator shown just above is dismissed in
							// processResponse only on failure; on success the activity finishes.
							new DeleteBoxTask() {
								@Override
								 protected void onPostExecute(Boolean result) {
									processResponse(result);
								    }
							}.execute(box.getId());
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
		 		        	/** negative button pressed */
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionDetailActivity.this);
				builder.setTitle(R.string.delete).setMessage(R.string.sure)
				    .setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).show();
		     	
				
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				Qube qube = qubes.get(pos);
				String type = qube.getType();
				// A qube without its own type falls back to the qubeTypes extra, which may itself
				// be null if the caller did not pass it.
				if(type == null){
					type = qubeTypes;
				}
				QubeController.getController().openQubeDetail(qube.getId(), type);
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	  	StatsHelper.onStart(this, "Mi Coleccion Detalle");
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
	
	public void processResponse(Boolean result) {
        if(result){
        	// The success message depends on the editing flag, which starts as false.
        	if(!editing){
        		FNGMessage.showSuccessMessage(getString(R.string.deleted));
			}
        	
        	// The result must be set before finish() so that the caller receives reload=true and
        	// refetches its boxes.
        	mustReloadPreviousActivity();
        	finish();
        }else{
        	FNGProgress.dismiss();
        	FNGMessage.showErrorMessage(getString(R.string.error_general));
        }
	}
	
	//ONACTIVITYRESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
	    case RESULT_OK: {
	        if(data != null){
	        	// RESULT_OK with data assumes the data carries an extras bundle; a missing box
	        	// extra leaves the current box and title unchanged.
	        	Box newBox = (Box)data.getExtras().get("box");
	        	if(newBox != null){
	        		box = newBox;
	        		mustReloadPreviousActivity();
		        	listTitle.setText(box.getName());	
	        	}
	        }
	       break;
	     }
		}
	}

	@Override
	public void reloadAdapter() {
		FNGProgress.show();
		//Cargo todos los Boxes para buscar el que han editado
		 new GetBoxesTask() {
		 	@Override
		 	protected void onPostExecute(List<Box> result) {
		 		if (result != null) {
		 			for(Box box1 : result){
		 				// On a match, the held box is replaced and the shared qubes list is
		 				// refilled from LibraryController's content for it. The caller is also
		 				// flagged to reload.
		 				if(box1.getId() == box.getId()){
		 					mustReloadPreviousActivity();
		 					
		 					box = box1; //Actualizo el Box por si quiero volver a editar lo tenga al día.
		 					qubes.clear();
		 					qubes.addAll(LibraryController.getController().getContentOfBox(box));
		 					qubeAdapter.notifyDataSetChanged();
		 				}
		 			}
		 			
		 		}
		        // Dismissed whether or not the fetch returned a list, so a failed reload leaves
		        // the grid as it was.
		        FNGProgress.dismiss();
		 	}
		 }.execute();
		 
		
	}


	public void mustReloadPreviousActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("reload", true);
		// The "reload" extra is what MyProfileCollectionsActivity reads in onActivityResult to
		// decide whether to call loadBoxes again.
		setResult(RESULT_OK, returnIntent);
	}

}
