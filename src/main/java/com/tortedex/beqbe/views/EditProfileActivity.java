/*
 * Lets the signed-in user view and edit their profile and avatar, or sign out, by pairing form
 * fields with a cached Profile and background requests to MyIntentService. onCreate shows the
 * cached profile, asks the service for a fresh copy and wires the clicks. Results come back as
 * local broadcasts, which the receiver (registered only between onResume and onPause) turns into
 * view updates, retry actions or navigation. Pickers and child activities write straight into
 * profile, while setNewProfile copies the text fields in just before a save. The shared profile,
 * asset and progress dialog fields tie these paths together.
 */
package com.tortedex.beqbe.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.PersonalData;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Constants;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as its own click listener for every tappable view, and as the callback target of
 * DatePickerFragment and CustomPickerFragment.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener,
        DatePickerFragment.YearDialogListener, CustomPickerFragment.CusotmPickerListener {

    /**
     * Request code for ChoseCubeImageActivity; its results are handled on the same path as those
     * of the gallery picker.
     */
    private static final int GET_CUBE_IMAGE = 7777;

    /**
     * Glide options built once by setOptions and reused for both the stored thumbnail and a
     * freshly chosen image.
     */
    private RequestOptions options;
    /**
     * Request code for UserPrefsActivity, whose result replaces profile.category_ids.
     */
    protected static final int REQUEST_USER_PREFS = 7997;
    private EditText editTxtNombre;
    private EditText editTxtDesc;
    private EditText editTxtSexo;
    private EditText editTxtTipo;
    private EditText editTxtFecha;
    private EditText editTxtPais;
    private EditText editTxtCiudad;
    private AppCompatImageView userAvatar;
    /**
     * Working copy that pickers, child-activity results and setNewProfile all edit in place. It is
     * null until a cached profile or a GET_PROFILE broadcast supplies one, and most clicks are
     * ignored while it is null.
     */
    private Profile profile;
    private BroadcastReceiver mBcastReceiver;
    private ProgressDialog progressDialog;
    /**
     * Request code for UserRedesActivity, whose result replaces profile.links.
     */
    protected static final int REQUEST_USER_SOCIAL = 7998;
    /**
     * Read from the open_grid extra. When true, the sign-out entry is hidden and a successful save
     * goes on to ContactsActivity instead of just closing.
     */
    private boolean goToGrid = false;
    /**
     * Last image handed to the service, kept so the retry action can resend the same file.
     */
    private Asset asset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_user_profile);
        setOptions();

        // The cached profile is shown at once; the fresh copy requested below replaces it when its
        // GET_PROFILE broadcast arrives.
        profile = ProfileController.getInstance(this).getProfile();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            goToGrid = b.getBoolean("open_grid", false);
        }

        if (goToGrid) {
            findViewById(R.id.cerrarSesionTxt).setVisibility(View.GONE);
        }

        SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        // Falls back to 0 when no user id has been stored.
        int userId = prefs.getInt("com.tortedex.beqbe.USER_ID", 0);

        MyIntentService.startGettingProfile(this, userId, true);

        findViewById(R.id.cancelEditProfile).setOnClickListener(this);
        findViewById(R.id.saveProfile).setOnClickListener(this);
        findViewById(R.id.redesSociales).setOnClickListener(this);
        findViewById(R.id.misGustos).setOnClickListener(this);
        findViewById(R.id.imagePerfilBtn).setOnClickListener(this);
        findViewById(R.id.cerrarSesionTxt).setOnClickListener(this);

        userAvatar = (AppCompatImageView) findViewById(R.id.userAvatar);

        editTxtNombre = (EditText) findViewById(R.id.nombre_usuario);
        editTxtDesc = (EditText) findViewById(R.id.descripcion);
        editTxtSexo = (EditText) findViewById(R.id.sexo);
        editTxtTipo = (EditText) findViewById(R.id.tipo_usuario);
        editTxtFecha = (EditText) findViewById(R.id.fecha_nacimiento);
        editTxtPais = (EditText) findViewById(R.id.pais_usuario);
        editTxtCiudad = (EditText) findViewById(R.id.ciudad_usuario);

        // With no cached profile, the fields stay empty until the service delivers one.
        if (profile != null) {
            setProfileViews();
        }

        editTxtFecha.setOnClickListener(this);
        editTxtTipo.setOnClickListener(this);
        editTxtSexo.setOnClickListener(this);
        editTxtPais.setOnClickListener(this);

        // Built once here but registered only in onResume, so broadcasts sent while the screen is
        // paused are not received.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every handled action closes the spinner, including a profile fetch for which no
                // dialog was opened.
                hideDialog();
                if ("com.tortedex.beqbe.services.action.UPDATE_PROFILE".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.edit_prof_parent),
                                R.string.error_guardar_perfil, Snackbar.LENGTH_LONG)
                                .setAction("REINTENTAR", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retries with the same profile object, which still holds
                                        // the edits made before the failed save.
                                        showProgDialog(getString(R.string.guardando_perfil));
                                        MyIntentService.startUpdatingProfile(EditProfileActivity.this, profile);
                                    }
                                });
                        snackbar.show();
                    } else {
                        // A successful save from the open_grid flow moves on to contacts;
                        // NO_HISTORY keeps that screen out of the back stack once the user leaves
                        // it.
                        if (goToGrid) {
                            Intent i = new Intent(EditProfileActivity.this, ContactsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                        }
                        finish();
                    }
                } else if ("com.tortedex.beqbe.services.action.UPDATE_PROFILE_IMAGE".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.edit_prof_parent),
                                R.string.error_actualizar_imagen_perfil, Snackbar.LENGTH_LONG)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showProgDialog(getString(R.string.actualizando_imagen));
                                        // Resends the asset kept from onActivityResult, so the
                                        // same file path is uploaded again.
                                        MyIntentService.startUpdatingProfileImage(EditProfileActivity.this, asset);
                                    }
                                });
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.edit_prof_parent),
                                R.string.imagen_actualizada, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {
                    Profile prof = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");
                    // The fresh profile replaces the shown one only when its hashCode differs, so
                    // an identical reply does not reset fields the user may be editing.
                    if (prof != null && (profile == null || prof.hashCode() != profile.hashCode())) {
                        profile = prof;
                        setProfileViews();
                    }
                } else if ("com.tortedex.beqbe.services.action.CLOSE_SESSION".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_cerrando_sesion, Toast.LENGTH_SHORT).show();
                    } else {
                        //ha cerrado sesion
                        SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);

                        SharedPreferences.Editor editor = prefs.edit();
                        // Clears every stored setting, including the user id read in onCreate.
                        editor.clear();
                        editor.apply();

                        Intent first = new Intent(EditProfileActivity.this, FullscreenActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // back cannot return to this screen after sign-out.
                        first.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(first);
                    }
                }
            }
        };
    }

    /**
     * Builds the Glide options lazily; the null check makes repeated calls from onCreate and
     * setProfileViews do nothing.
     */
    private void setOptions() {
        if (options == null) {
            options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture);
        }
    }

    private void hideDialog() {
        // The dialog object is kept after hiding, so the next showProgDialog call reuses it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * Copies profile into the fields and leaves a field untouched when its value is empty, so it
     * must run after onCreate has found the views. It also makes personalData non-null, which the
     * pickers and setNewProfile rely on; every assignment of profile here is followed by a call to
     * it.
     */
    private void setProfileViews() {

        if (!TextUtils.isEmpty(profile.name)) {
            editTxtNombre.setText(profile.name);
        }

        if (!TextUtils.isEmpty(profile.description)) {
            editTxtDesc.setText(profile.description);
        }

        if (profile.personalData == null) {
            profile.personalData = new PersonalData();
        }

        if (!TextUtils.isEmpty(profile.personalData.country)) {
            Country country;
            // Values longer than two characters are looked up as a country name, shorter ones as
            // an ISO code; an unknown value leaves the field unchanged.
            if (profile.personalData.country.length() > 2) {
                country = Country.getCountryByName(profile.personalData.country);
            } else {
                country = Country.getCountryByISO(profile.personalData.country);
            }

            if (country != null)
                editTxtPais.setText(country.getName());
        }

        if (!TextUtils.isEmpty(profile.personalData.city)) {
            editTxtCiudad.setText(profile.personalData.city);
        }

        if (!TextUtils.isEmpty(profile.personalData.gender)) {
            // Only female and male are mapped, matching what onSexPicked stores for indexes 0 and
            // 1; any other value leaves the field as it is.
            if ("female".equalsIgnoreCase(profile.personalData.gender)) {
                editTxtSexo.setText(R.string.femenino);
            } else if ("male".equalsIgnoreCase(profile.personalData.gender)) {
                editTxtSexo.setText(R.string.masculino);
            }
        }

        if (!TextUtils.isEmpty(profile.person_type)) {
            // legal and natural mirror onTypePicked, where index 0 stores natural and index 1
            // stores legal.
            if ("legal".equalsIgnoreCase(profile.person_type)) {
                editTxtTipo.setText(R.string.empresa);
            } else if ("natural".equalsIgnoreCase(profile.person_type)) {
                editTxtTipo.setText(R.string.persona);
            }
        }

        // A birth year of 0 counts as unset and leaves the field empty.
        if (profile.personalData.birthyear != 0) {
            editTxtFecha.setText(String.valueOf(profile.personalData.birthyear));
        }

        setOptions();

        // default_picture is shown while the thumbnail loads and if loading fails.
        Glide.with(this)
                .load(profile.thumbnail)
                .apply(options)
                .into(userAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for exactly the four actions the receiver handles; pairing registration here
        // with removal in onPause means the receiver runs only while the screen is in front.
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_PROFILE");
        filter.addAction("com.tortedex.beqbe.services.action.UPDATE_PROFILE");
        filter.addAction("com.tortedex.beqbe.services.action.CLOSE_SESSION");
        filter.addAction("com.tortedex.beqbe.services.action.UPDATE_PROFILE_IMAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is closed before unregistering, because a result that arrives while paused
        // will not reach the receiver to close it.
        hideDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    private void showProgDialog(String title) {
        // The message is set only when the dialog is first created; later calls reuse that dialog
        // with its first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(title);
        }
        // Calling while the dialog is already showing does nothing, so overlapping requests share
        // one spinner.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until a profile exists, only cancel, sign-out, the year picker and the image picker
        // respond, because every other branch reads or writes profile.
        if (profile == null && id != R.id.cancelEditProfile && id != R.id.cerrarSesionTxt
                && id != R.id.fecha_nacimiento && id != R.id.imagePerfilBtn) {
            return;
        }
        switch (v.getId()) {
            case R.id.sexo:
                CustomPickerFragment
                        .newInstance(R.array.sexos, R.string.pick_gender)
                        .show(getSupportFragmentManager(), "CustomPickerFragment");
                break;
            case R.id.tipo_usuario:
                CustomPickerFragment
                        .newInstance(R.array.tipos, R.string.user_type)
                        .show(getSupportFragmentManager(), "CustomPickerFragment");
                break;
            case R.id.fecha_nacimiento:
                DatePickerFragment.newInstance().show(getSupportFragmentManager(), "DatePicker");
                break;
            case R.id.imagePerfilBtn:
                openCameraActivity();
                break;
            case R.id.misGustos:
                Intent intent = new Intent(EditProfileActivity.this, UserPrefsActivity.class);
                // The current category ids go out here and come back through onActivityResult
                // under REQUEST_USER_PREFS.
                intent.putExtra("user_prefs", profile.category_ids);
                startActivityForResult(intent, REQUEST_USER_PREFS);
                break;
            case R.id.saveProfile:
                // The field text is copied into profile and cached locally before the upload
                // starts; the outcome arrives as an UPDATE_PROFILE broadcast.
                setNewProfile();
                showProgDialog(getString(R.string.guardando_perfil));
                MyIntentService.startUpdatingProfile(this, profile);
                break;
            case R.id.cancelEditProfile:
                finish();
                break;
            case R.id.redesSociales:
                Intent intentRedes = new Intent(EditProfileActivity.this, UserRedesActivity.class);
                intentRedes.putExtra("user_links", profile.links);
                startActivityForResult(intentRedes, REQUEST_USER_SOCIAL);
                break;
            case R.id.cerrarSesionTxt:
                showProgDialog(getString(R.string.closing_sesion));
                // Local settings are cleared only after the CLOSE_SESSION broadcast reports
                // success.
                MyIntentService.startClosingSession(this);
                break;
            case R.id.pais_usuario:
                final CountryPicker picker = CountryPicker.newInstance("Elige País");
                picker.setStyle(CountryPicker.STYLE_NORMAL, R.style.AppCompatAlertDialogStyleTres);

                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        editTxtPais.setText(name);
                        // The field shows the country name, while profile stores the code the
                        // picker reports.
                        profile.personalData.country = code;
                    }
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
        }
    }

    /**
     * Copies only non-empty text fields into profile, so clearing a field keeps the earlier value;
     * gender, type and country are set by their pickers instead. Year text that is not a number is
     * logged and the earlier birthyear is kept: for example, 1990 is stored, while abc leaves the
     * old value. The result is then saved through ProfileController.
     */
    private void setNewProfile() {

        if (!TextUtils.isEmpty(editTxtNombre.getText())) {
            profile.name = editTxtNombre.getText().toString();
        }

        if (!TextUtils.isEmpty(editTxtDesc.getText())) {
            profile.description = editTxtDesc.getText().toString();
        }

        if (!TextUtils.isEmpty(editTxtFecha.getText())) {
            try {
                profile.personalData.birthyear = Integer.parseInt(editTxtFecha.getText().toString());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(editTxtCiudad.getText())) {
            profile.personalData.city = editTxtCiudad.getText().toString();
        }

        ProfileController.getInstance(this).saveProfile(profile);
    }

    private void openCameraActivity() {
        Intent in = new Intent(EditProfileActivity.this, ChoseCubeImageActivity.class);
        startActivityForResult(in, GET_CUBE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is ignored for every request.
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == RESULT_OK) {
                // Images from ChoseCubeImageActivity and from the gallery picker opened below
                // share this path.
                if (requestCode == GET_CUBE_IMAGE || requestCode == Constants.REQUEST_PICK_GALLERY_IMG) {
                    if (data != null) {

                        Uri uri = data.getData();
                        String imgName;

                        // A content Uri is copied into app storage so the service receives a file
                        // path; if copying fails, the Uri's own path is used. With no Uri, the
                        // image_path extra is used.
                        if (uri != null) {

                            try {
                                File file = getFileFromUri(uri);
                                imgName = file.getPath();
                            } catch (IOException e) {
                                e.printStackTrace();
                                imgName = uri.getPath();
                            }

                        } else {
                            imgName = data.getStringExtra("image_path");
                        }

                        asset = new Asset();
                        asset.filePath = imgName;

                        // The upload starts before the preview loads. The UPDATE_PROFILE_IMAGE
                        // broadcast later closes the spinner and either confirms the change or
                        // offers a retry with asset.
                        MyIntentService.startUpdatingProfileImage(this, asset);

                        Glide.with(this)
                                .load(imgName)
                                .apply(options)
                                .into(userAvatar);

                        showProgDialog(getString(R.string.actualizando_imagen));
                    }
                } else if (requestCode == REQUEST_USER_PREFS) {
                    if (data.hasExtra("cube_cats")) {
                        profile.category_ids = data.getIntegerArrayListExtra("cube_cats");
                    }
                } else if (requestCode == REQUEST_USER_SOCIAL) {
                    if (data.hasExtra("user_links")) {
                        // Replaces the links entirely with the list UserRedesActivity returns.
                        profile.links = (ArrayList) data.getSerializableExtra("user_links");
                    }
                }
            } else if (resultCode == Constants.SWITCH_TO_GALLERY_IMG) {
                // pick the image from the device gallery instead
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Result code SWITCH_TO_GALLERY_IMG from any request opens the system gallery picker
                // under request REQUEST_PICK_GALLERY_IMG.
                startActivityForResult(i, Constants.REQUEST_PICK_GALLERY_IMG);
            }
        }
    }

    /**
     * Copies the content behind photoUri into a new file in app-private storage, named with a
     * random UUID plus the extension from Util.getMimeType, and returns that file. Failures to
     * open the stream or create the file reach the caller as IOException.
     */
    private File getFileFromUri(Uri photoUri) throws IOException {
        InputStream pictureInputStream = getContentResolver().openInputStream(photoUri);
        File photoFile = new File(getFilesDir(), UUID.randomUUID().toString() + "." + Util.getMimeType(this, photoUri));
        photoFile.createNewFile();
        Util.writeToFile(pictureInputStream, photoFile);
        return photoFile;
    }

    @Override
    public void onSexPicked(String sexo, int index) {
        switch (index) {
            case 0:
                profile.personalData.gender = "female";
                break;
            case 1:
                profile.personalData.gender = "male";
                break;
        }

        if (editTxtSexo != null) {
            editTxtSexo.setText(sexo);
        }
    }

    @Override
    public void onTypePicked(String tipo, int index) {
        switch (index) {
            case 0:
                profile.person_type = "natural";
                break;
            case 1:
                profile.person_type = "legal";
                break;
        }

        if (editTxtTipo != null) {
            editTxtTipo.setText(tipo);
        }
    }

    @Override
    public void onYearSelected(int settedYear) {
        if (editTxtFecha != null) {
            editTxtFecha.setText(String.valueOf(settedYear));
        }
    }
}
