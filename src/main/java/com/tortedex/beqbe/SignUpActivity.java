/*
 * Collects a username, email, password, its confirmation and terms acceptance, checks them on the
 * client, and sends a SignupRequest through SignupTask. signUpClick runs the checks in order and
 * calls signup only when every one passes; each failure shows one error message. On success the
 * home screen is opened through BottomBarController and EditProfileActivity is started with a flag
 * marking that it follows sign up. On failure an email-in-use error is shown. Two links open fixed
 * qube detail pages as product qubes.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.SignupRequest;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.SignupTask;

public class SignUpActivity extends BaseActivity {

	EditText username;
	EditText email;
	EditText password;
	EditText confirmPass;
	CheckBox acceptTerms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

		username = (EditText)findViewById(R.id.username);
		email = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		confirmPass = (EditText)findViewById(R.id.confirm_pass);
		acceptTerms = (CheckBox)findViewById(R.id.accept_terms_check);
		
		// The two links are wired in code; signUpClick takes a View so that it can serve as a
		// click handler.
		findViewById(R.id.terms_of_use_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				termsClick();
			}
		});
		
		findViewById(R.id.privacy_policy_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyClick();
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Registro");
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

	public void termsClick(){
		// The terms page is a product qube with a fixed id, opened through the shared
		// QubeController; privacyClick works the same way with its own id.
		QubeController.getController().openQubeDetail(new Long(4561), Qube.PRODUCT);
	}
	
	public void privacyClick(){
		QubeController.getController().openQubeDetail(new Long(4555), Qube.PRODUCT);
	}
	
	/**
	 * Checks run in a fixed order and only the first failing rule is reported: an empty field,
	 * then mismatched passwords, then unaccepted terms. Text is compared to "" without trimming,
	 * so a field holding only spaces counts as filled.
	 */
	public void signUpClick(View v){
		
		//Check if all is filled
		if(!username.getText().toString().equals("")
				&& !email.getText().toString().equals("")
				&& !password.getText().toString().equals("")
				&& !confirmPass.getText().toString().equals("")){
			
			// Check if password and confirmation are the same
			if(password.getText().toString().equals(confirmPass.getText().toString())){
				
				// Check if accept terms is checked
				if(acceptTerms.isChecked()){
					signup();
				}
				else {
					FNGMessage.showErrorMessage(getString(R.string.error_accept_terms));
				}
			}
			else {
				FNGMessage.showErrorMessage(getString(R.string.error_confirm_pass));
			}
		}
		else {
			FNGMessage.showErrorMessage(getString(R.string.fill_all_inputs));
		}
	}
	
	public void signup(){
		// Progress is shown before the request is built and sent.
		FNGProgress.show();
		User user = new User();
		user.setEmail(email.getText().toString());
		user.setPassword(password.getText().toString());
		user.setPassword_confirmation(confirmPass.getText().toString());
		user.setTerms_of_use(acceptTerms.isChecked());
		// The locale is whatever language UserController reports for this context.
		user.setLocale(UserController.getController().getLanguage(this));
		
		SignupRequest request = new SignupRequest();
		request.setUser(user);
		// The username goes on the request itself, while the email, passwords, terms flag and
		// locale go on the User.
		request.setName(username.getText().toString());
		
		new SignupTask() {
	        protected void onPostExecute(Boolean result) {
	        	// Any false result is shown as the email being already in use; the callback does
	        	// not tell other causes apart.
	        	if(result){
        			// Log Event
        			StatsHelper.sendEvent("user_interaction", "nuevo usuario registrado", "nuevo usuario registrado", null);
	        		FNGProgress.dismiss();
	        		// Home is opened first, and EditProfileActivity is started after it.
	        		BottomBarController.getController().openHome();
	        		
	        		Intent intent = new Intent(SignUpActivity.this, EditProfileActivity.class);
	        		// The key is spelled "singupEditing" here, and the receiving activity must
	        		// read that exact spelling.
	        		intent.putExtra("singupEditing", true);
	        		startActivity(intent);
	        		
	        	}
	        	else {
	        		FNGMessage.showErrorMessage(R.string.email_in_use);
	        	}
	        }
		}.execute(request);
		
		// Log Event
		StatsHelper.sendEvent("user_interaction", "registro usuario", "registro usuario", null);
		
	}
		
}
