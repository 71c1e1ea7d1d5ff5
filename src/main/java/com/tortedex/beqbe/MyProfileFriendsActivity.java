/*
 * Shows a grid of qubes handed over in the intent extras, under an optional title, and opens a
 * qube's detail when its cell is tapped. The add-friends button invites people through a Facebook
 * requests dialog. If no open session exists, one is opened first and the dialog appears only from
 * that session's callback. onActivityResult hands results back to the active session so a login
 * started here can finish. The lifecycle hooks report the screen to StatsHelper.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.tortedex.beqbe.cell.adapters.QubeGridAdapter;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;

import java.util.List;

public class MyProfileFriendsActivity extends BaseActivity implements QubeAdapterReloaderListener {

	QubeGridAdapter g_adapter;
	List<Qube> qubes;

	GridView gridView;

	TextView listTitle;
	String title;
	String qubeTypes;

	LinearLayout header;
	ImageButton addFriendsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_qube_list);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		gridView = (GridView) findViewById(R.id.qubeGridViewSimple);
		listTitle = (TextView) findViewById(R.id.header_title);
		header = (LinearLayout) findViewById(R.id.header);
		addFriendsButton = (ImageButton) findViewById(R.id.addFriendsButton);

		// Unchecked cast of the list passed by the caller. The click handler indexes this same
		// list, so a grid position maps straight to a qube. getExtras() returns null when the
		// intent carries no extras, so onCreate expects them to be present.
		qubes = (List<Qube>) getIntent().getExtras().get("qubes");
		title = getIntent().getExtras().getString("title");
		qubeTypes = getIntent().getExtras().getString("qubeTypes");

		// A missing or empty title hides the whole header instead of showing a blank one.
		if (title != null && !title.equals("")) {
			listTitle.setText(title);
		} else {
			header.setVisibility(View.GONE);
		}

		// The adapter gets this activity as its reload listener, and it calls back into
		// reloadAdapter.
		g_adapter = new QubeGridAdapter(this, R.layout.cell_qube, qubes, this);
		gridView.setAdapter(g_adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Qube qube = qubes.get(position);
				String type = qube.getType();
				// A qube with no type of its own falls back to the qubeTypes extra; if that extra
				// is absent too, null is passed on.
				if (type == null) {
					type = qubeTypes;
				}
				QubeController.getController().openQubeDetail(qube.getId(), type);
			}
		});

		addFriendsButton.setVisibility(View.VISIBLE);
		addFriendsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRequestDialog();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Mis Amigos");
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

	@Override
	public void reloadAdapter() {
		g_adapter.notifyDataSetChanged();
	}

	private void sendRequestDialog() {
		// An opened active session goes straight to the dialog. Otherwise a session is opened
		// with login UI allowed, and the dialog follows only from the callback.
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			openRequestDialog();
		} else {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
                        openRequestDialog();
                    }
				}
			});
		}
	}

	/**
	 * Builds the requests dialog on the current active session, so it expects that session to be
	 * open already.
	 */
	public void openRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", getString(R.string.facebook_request_message));

		WebDialog requestsDialog = (
				new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {

						// Sent on every completion, whether the invite succeeded, was cancelled or
						// failed.
						StatsHelper.sendEvent("user_interaction", "invitar amigos", "invitar amigos facebook", null);

						// An error ends the callback without showing any toast.
						if (error == null) {
							// A missing request id means the user cancelled the dialog.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(MyProfileFriendsActivity.this,
										"Request sent",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyProfileFriendsActivity.this,
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				}).build();

		requestsDialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results such as the Facebook login screen's back to the session, which completes
		// the open started in sendRequestDialog.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}


}
