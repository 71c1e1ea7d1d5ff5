/*
 * Collects a free-text report about a qube passed in the launching intent and submits it through
 * DenounceQubeTask when the menu's send action is chosen. onCreate reads the qube and hides the
 * email field for a logged-in user. denounce() requires the message text, and also an email when
 * no user is logged in, before it builds a Denounce and runs the task. A true result shows a
 * confirmation and closes the screen, while false leaves the form open with an error. The
 * lifecycle methods only forward to StatsHelper.
 */
package com.tortedex.beqbe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Denounce;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.DenounceQubeTask;

public class DenounceQubeActivity extends BaseActivity{
	
	/**
	 * Views are bound once in onCreate, and denounce() reads their current text at send time.
	 */
	TextView denounceText, title;
	EditText denounceEmail;
	Qube qube;
	InputMethodManager imm;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_denounce);
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        title = (TextView) findViewById(R.id.header_title);
        denounceEmail = (EditText) findViewById(R.id.denounce_email);
        denounceText = (TextView) findViewById(R.id.message_text);
        
        title.setText(R.string.denounce);
        
        // The launching intent must carry a Qube under the "qube" key, because denounce() attaches
        // its id to the report.
        qube = (Qube) this.getIntent().getExtras().get("qube");
        
        // The field is hidden for logged-in users, but denounce() repeats the same login check
        // rather than relying on this visibility.
        if(UserController.getController().isUserLogued())
        	denounceEmail.setVisibility(View.GONE);
               
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		StatsHelper.onStart(this, "Denuncia Formulario");
		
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
		
		// StatsHelper is notified before the superclass pause, the reverse of onResume, which
		// notifies after super.
		StatsHelper.onPause(this);
		super.onPause();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.add_message, menu);
    	
        return true;
    	
    }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	        
		// The superclass result is ignored, so this method reports every item as handled by
		// returning true.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.action_message:
			// The keyboard is dismissed from either field, since either of them may hold focus
			// when send is chosen.
			imm.hideSoftInputFromWindow(denounceText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(denounceEmail.getWindowToken(), 0);
			this.denounce();
			break;
		default:
			break;
		}
		
		return true;
	        
	 }
	 
	 public void denounce(){
		 
		 // An empty message does nothing and shows no error. Only exactly "" counts as empty, so
		 // text made only of spaces is still sent.
		 if(!this.denounceText.getText().toString().equals("")){
		 
			 // An email is mandatory only for anonymous users. For example, when logged out with
			 // the message "spam" and a blank email, email_required is shown and nothing is sent.
			 if(!UserController.getController().isUserLogued() && this.denounceEmail.getText().toString().equals("")){
				 
				 FNGMessage.showErrorMessage(getString(R.string.email_required));
				 
			 }else{
		 
				 Denounce denounce = new Denounce();
				 denounce.setMessage(this.denounceText.getText().toString());
				 denounce.setQube_id(this.qube.getId());
				 
				 // Only anonymous reports carry an email; a logged-in report leaves it unset.
				 if(!UserController.getController().isUserLogued())
					 denounce.setEmail(this.denounceEmail.getText().toString());
				 
				 FNGProgress.show();
				 
				 // Only onPostExecute is overridden. The task is given the built Denounce, and its
				 // Boolean result picks the outcome.
				 new DenounceQubeTask(){
					 
				        protected void onPostExecute(Boolean result) {
				            
				        	if(result){
				        		
				        		FNGMessage.showSuccessMessage(getString(R.string.sent));
				        		// finish() runs only on success, so a failed send keeps the typed
				        		// message for another try.
				        		finish();
				        		
				        	}else{
				        		
				        		FNGMessage.showErrorMessage(getString(R.string.error_general));
				        		
				        	}
				        	
				        }
				        
				 }.execute(denounce);
			 
			 }
		
		 }
		 
	 }

}
