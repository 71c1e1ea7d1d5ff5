package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.LoadLibraryTask;
import com.tortedex.beqbe.task.LoginTask;

import java.util.List;

/**
 * Login form: email and password through LoginTask; on success opens the session, loads the
 * library and goes back to the screen that asked for the login. Also leads to the sign-up form.
 */
public class LoginFormActivity extends BaseActivity {

	EditText email;
	EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_form);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Login");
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

	public void loginClick(View v) {
		if (!email.getText().toString().equals("") && !password.getText().toString().equals("")) {
			login();
		} else {
			FNGMessage.showErrorMessage(getString(R.string.fill_all_inputs));
		}
	}

	public void login() {
		FNGProgress.show();
		new LoginTask() {
			protected void onPostExecute(User result) {
				if (result != null) {
					UserController.getController().openSession(result);
					StatsHelper.sendEvent("user_interaction", "login", "login", null);
					new LoadLibraryTask() {
						@Override
						protected void onPostExecute(List<LibraryRecord> library) {
							super.onPostExecute(library);
							FNGProgress.dismiss();
							// La Home vuelve a cargar los Qubes del usuario al volver a ella
							LibraryController.getController().setMustReloadQubes(true);
							finish();
						}
					}.execute();
				} else {
					FNGMessage.showErrorMessage(R.string.error_acceso);
				}
			}
		}.execute(email.getText().toString(), password.getText().toString());
	}

	public void signUpClick(View v) {
		startActivity(new Intent(this, SignUpActivity.class));
	}
}
