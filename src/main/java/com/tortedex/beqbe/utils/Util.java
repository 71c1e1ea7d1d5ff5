/*
 * Static helpers for images, files and device details, each usable on its own. The image path runs
 * through resizeImgIfNeeded, which reads the bounds, asks getOrientation for the EXIF rotation and
 * calculateInSampleSize for a decode step, then scales and rotates with a Matrix and writes the
 * result back through saveBitmapToFile. The file writers report IO failures only by printing the
 * stack trace and, where they return a file, by returning null.
 */
package com.tortedex.beqbe.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Static helpers shared by the screens and the cache controllers.
 */
public class Util {

    public static int dpToPx(double dp) {
        // Uses the system display density rather than a Context's, rounding to the nearest pixel:
        // 3.3 dp at density 1.5 gives 4.95, so 5.
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within both limits keep step 1. Otherwise, with bounds 4000x3000 and a
        // 1920x1080 limit, the halves are 2000 and 1500; step 1 passes both checks and doubles to
        // 2, then 750 is below 1080 and the loop stops, so the decode comes out 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * "HH:mm:ss", e.g. 75 gives "00:01:15".
     */
    public static String formatSeconds(int seconds) {
        // Hours are not wrapped at 24: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Language code of the app's current configuration, e.g. "es".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * File extension (without dot) of the content behind the Uri, e.g. "jpg".
     */
    public static String getMimeType(Context context, Uri uri) {
        // Content URIs ask the resolver for their MIME type and map it back to an extension; any
        // other URI takes the extension from its own text, lowercased.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        return MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US);
    }

    /**
     * Rotation in degrees that the image's EXIF orientation asks for (0 when none).
     */
    public static int getOrientation(File file, Context context) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored or transposed orientations, and
            // files whose EXIF can't be read, count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform's own dimension up by name; 0 when the platform has none.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns the image upright and brings it within 1920x1080 (landscape) or 1080x1920, writing it
     * over the same file. Returns null when the file is not a readable image.
     */
    public static File resizeImgIfNeeded(File file, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = getOrientation(file, context);
        // The limits follow the stored bounds, before any EXIF rotation; a square image counts as
        // portrait and gets 1080x1920, so a 2000x2000 one ends at 1080x1080.
        boolean landscape = options.outHeight < options.outWidth;
        int maxWidth = landscape ? 1920 : 1080;
        int maxHeight = landscape ? 1080 : 1920;
        // An upright image already inside the limits is returned untouched, without re-encoding.
        if (rotation == 0 && options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
            return file;
        }
        options.inJustDecodeBounds = false;
        // The options still hold the raw bounds from the first pass, which is what
        // calculateInSampleSize reads.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bmp == null) {
            return null;
        }
        // The power-of-two decode only gets close; this scale finishes the fit and never enlarges.
        // Continuing the 4000x3000 example: min(1920/2000, 1080/1500) = 0.72, giving 1440x1080.
        float scale = Math.min(1f, Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling, so a stored 4000x3000 shot tagged 90 degrees ends as
        // 1080x1440.
        matrix.postRotate(rotation);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // The original file is overwritten as JPEG whatever format it had.
        return saveBitmapToFile(bmp, file.getAbsolutePath());
    }

    /**
     * Writes the bitmap as JPEG to the given path; returns that file, or null when it can't be written.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; the file's content is replaced, not appended to.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Stores the object as JSON, replacing the file's content.
     */
    public static void saveObjectToFile(File file, Object object) {
        // FileWriter truncates the file first, so a failure midway can leave partial JSON.
        try (FileWriter writer = new FileWriter(file)) {
            new Gson().toJson(object, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(InputStream in, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy removes the partial file; the caller is not told, and can only see the
            // file's absence.
            file.delete();
        } finally {
            try {
                // The input stream is closed here on every path, so the caller hands its ownership
                // over.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
