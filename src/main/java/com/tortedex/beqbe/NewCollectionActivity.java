/*
 * Creates a collection (Box), or edits one, from a name field and a public/private radio choice.
 * The boolean "editing" extra picks the mode. In edit mode the passed box fills in the form, and
 * save sends an EditBoxTask instead of an AddBoxTask. Both tasks end in processResponse, which
 * shows a message and finishes with RESULT_OK. A new box returns a reload flag, and an edited box
 * returns itself.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.AddBoxTask;
import com.tortedex.beqbe.task.EditBoxTask;

public class NewCollectionActivity extends BaseActivity {
	
    private Boolean editing;
    private Box box;
	
	private EditText collectionName;
	private RadioButton publicRadio;
	private RadioButton privateRadio;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_add_collection);
    	
    	TextView title = (TextView) findViewById(R.id.header_title);
    	
    	collectionName = (EditText) findViewById(R.id.collectionName);
    	publicRadio = (RadioButton) findViewById(R.id.publicRadio);
    	privateRadio = (RadioButton) findViewById(R.id.privateRadio);
    	
		title.setText(R.string.new_collection);
		
		// getBoolean gives false when the key is missing, so leaving out the extra means create
		// mode.
		editing = getIntent().getExtras().getBoolean("editing");
		box = (Box) getIntent().getExtras().get("box");
		
		if (editing) {
			collectionName.setText(box.getName());
			// Only a private box changes the radios; a published box keeps the layout's initial
			// checked state.
			if (!box.getPublished()) {
				publicRadio.setChecked(false);
				privateRadio.setChecked(true);
			}
		}
		
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Crear Coleccion Formulario");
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
    
    public void save(View v) {
    	
    	// An empty name does nothing and shows no message. A name made only of spaces is not
    	// empty, so it passes.
    	if (!collectionName.getText().toString().equals("")) {
    		
    		FNGProgress.show();
    		
    		Box b = new Box();
    		b.setName(collectionName.getText().toString());
    		b.setPublished(publicRadio.isChecked());
    		
	    	// Both branches send a fresh Box built from the form, never the passed one itself.
	    	if (!editing) {
	    		new AddBoxTask() {
					@Override
					protected void onPostExecute(Boolean result) {
						processResponse(result);
					}
				}.execute(b);
	    	} else if (box.getId() != 0){ // Edicion
	    		// The edit keeps the stored id so the task updates that record. Assigning box lets
	    		// processResponse return the new values to the caller.
	    		b.setId(box.getId());
	    		box = b;
	    		new EditBoxTask() {
					@Override
					protected void onPostExecute(Boolean result) {
						processResponse(result);
					}
				}.execute(b);
	    	}
    	}
    }
    
    public void processResponse(Boolean result) {
		if (result) {
			Intent returnIntent = new Intent();
			// The same editing flag decides what goes back: a reload flag for a new box, or the
			// edited box for the caller to take in.
			if (!editing) {
				FNGMessage.showSuccessMessage(getString(R.string.collection_added));
				returnIntent.putExtra("reload", true);
			} else {
				FNGMessage.showSuccessMessage(getString(R.string.saved));
				returnIntent.putExtra("box", box);
			}
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			FNGMessage.showErrorMessage(getString(R.string.error_general));
		}
    }

}
