/*
 * Stand-in for the legacy Filepicker.io Android SDK's io.filepicker.FilePicker activity. Started
 * for result with "services" (e.g. "Camera", "Gallery"), it lets the user pick an image from the
 * device (gallery, and a camera shot when "Camera" is listed), copies it to the app's cache dir,
 * uploads it as the service would to the file store of the server replacement (POST
 * {beqbe.api.url}/api/store/S3) and returns RESULT_OK with the stored file's URL in the "fpurl"
 * extra (and as the data URI), so the last path segment is its handle. Needs a manifest entry.
 */
package io.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

public class FilePicker extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FilePickerAPI.getKey() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (savedInstanceState != null) return; // the pick is already under way
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, null);
        String[] services = getIntent().getStringArrayExtra("services");
        if (services != null && Arrays.asList(services).contains("Camera")) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent("android.media.action.IMAGE_CAPTURE")});
        }
        startActivityForResult(chooser, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        File copy = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                copy = save(data);
            } catch (Exception e) {
                copy = null;
            }
        }
        if (copy == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File... files) {
                try {
                    return upload(files[0]);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                if (url == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.parse(url)).putExtra("fpurl", url));
                }
                finish();
            }
        }.execute(copy);
    }

    /** Stores the file in the service's file store and returns its URL (null with no store set). */
    private String upload(File file) throws Exception {
        String base = System.getProperty("beqbe.api.url");
        if (base == null) return null;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/store/S3?filename="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", mime != null ? mime : "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("url");
        }
    }

    /** A picked content URI is copied as is; a camera thumbnail ("data" bitmap) is saved as JPEG. */
    private File save(Intent data) throws Exception {
        String name = "fp" + System.currentTimeMillis();
        if (data.getData() != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
            if (ext == null || ext.isEmpty()) ext = MimeTypeMap.getFileExtensionFromUrl(data.getData().toString());
            if (ext != null && ext.isEmpty()) ext = null;
            File file = new File(getCacheDir(), ext != null ? name + "." + ext : name);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return file;
        }
        Object shot = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (!(shot instanceof Bitmap)) return null;
        File file = new File(getCacheDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
