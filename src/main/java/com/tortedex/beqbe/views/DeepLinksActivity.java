/*
 * Turns an incoming link into a cube or user-profile screen. onCreate reads the URI path: a first
 * segment "p" followed by a slug asks MyIntentService for a profile, and any other first segment
 * is sent as a cube slug. The answer arrives as a local broadcast, handled by a receiver created
 * in onCreate, registered in onResume and unregistered in onPause. The receiver hides the progress
 * dialog, then shows an error toast or starts the target activity and finishes. A link with no
 * data, no path segments, or "p" without a slug finishes at once.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.List;

public class DeepLinksActivity extends ProgressDialogActivity {

    private BroadcastReceiver mBcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress dialog stays up until the receiver gets a reply or the activity finishes,
        // pauses or stops.
        showProgressDialog("");

        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        if (data == null) {
            hideProgressDialog();
            finish();
        } else {
            List<String> dataPaths = data.getPathSegments();
            if (dataPaths.size() == 0) {
                hideProgressDialog();
                finish();
            } else {
                // A path of /p/someslug gives segments ["p", "someslug"] and a profile lookup for
                // "someslug"; a path of /abc gives a cube lookup for "abc".
                String firstSeg = dataPaths.get(0);
                String secondSeg = null;
                if ("p".equals(firstSeg)) {
                    // Without this check, a bare "p" path would throw when get(1) is called, so
                    // the activity closes instead.
                    if (dataPaths.size() < 2) {
                        hideProgressDialog();
                        finish();
                        return;
                    }
                    secondSeg = data.getPathSegments().get(1);
                    MyIntentService.startGettingProfileBySlug(this, secondSeg);
                } else {
                    MyIntentService.startGettingCubeBySlug(this, firstSeg);
                }

                // One receiver handles both replies and tells them apart by action string; these
                // strings must match the filter built in onResume.
                mBcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        hideProgressDialog();
                        if ("com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG".equals(intent.getAction())) {
                            // The error flag defaults to false, so a reply without the extra
                            // counts as a success.
                            if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) { // There was an error
                                Toast.makeText(context, R.string.error_obtener_cubo, Toast.LENGTH_SHORT).show();
                            } else {
                                Cube cubeAux = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                                // If the cube extra is null, nothing opens and the activity stays,
                                // with its dialog already hidden.
                                if (cubeAux != null) {
                                    Intent i = new Intent(DeepLinksActivity.this, CubeActivityWebView.class);
                                    i.putExtra("com.tortedex.beqbe.CUBE_ID", cubeAux.id);
                                    i.putExtra("com.tortedex.beqbe.CUBE", cubeAux);

                                    startActivity(i);
                                    finish();
                                }
                            }
                        } else if ("com.tortedex.beqbe.services.action.GET_PROFILE_BYSLUG".equals(intent.getAction())) {
                            if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) { // There was an error
                                Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                            } else {
                                int profId = intent.getIntExtra("com.tortedex.beqbe.USER_ID", 0);
                                // A profile id of 0 is the default for a missing extra, so no
                                // screen opens in that case.
                                if (profId != 0) {
                                    // Check is own profile
                                    SharedPreferences prefs = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                                    // A missing stored id reads as 0, which never equals the
                                    // nonzero profId here, so the profile counts as someone
                                    // else's.
                                    int myId = prefs.getInt("com.tortedex.beqbe.USER_ID", 0);
                                    boolean isMine = profId == myId;

                                    Intent i = null;
                                    // Only another user's profile screen needs the id; the
                                    // own-profile screen gets just the IS_MINE flag.
                                    if (!isMine) {
                                        // Start activity to see profile
                                        i = new Intent(DeepLinksActivity.this, OtherProfileActivity.class);
                                        i.putExtra("com.tortedex.beqbe.USER_ID", profId);
                                    } else {
                                        // Start activity to see own profile (my profile)
                                        i = new Intent(DeepLinksActivity.this, ProfileActivityMain.class);
                                    }
                                    i.putExtra("com.tortedex.beqbe.IS_MINE", isMine);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }
                    }
                };
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter lists both actions the receiver checks, so either reply reaches it.
        IntentFilter mIntentFilter = new IntentFilter("com.tortedex.beqbe.services.action.GET_PROFILE_BYSLUG");
        mIntentFilter.addAction("com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, mIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        hideProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideProgressDialog();
        // Unregistering here pairs with the registration in onResume, so replies are handled only
        // while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }
}
