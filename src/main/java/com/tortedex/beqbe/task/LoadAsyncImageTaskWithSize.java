/*
 * Downloads a remote image scaled to a requested size and shows it in an ImageView, reusing a
 * shared bitmap cache. doInBackground converts the dp size to pixels, builds a cache key from URL
 * and pixel size, and decodes from the URL only on a cache miss. onPostExecute sets the bitmap
 * only if the view still exists and ImageUtils still maps it to this task.
 */
package com.tortedex.beqbe.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tortedex.beqbe.controller.ActivityController;
import com.tortedex.beqbe.util.ImageUtils;
import com.tortedex.beqbe.util.ImagesCache;
import com.tortedex.beqbe.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

public class LoadAsyncImageTaskWithSize extends AsyncTask<Object, Integer, Bitmap> {
    /**
     * Set from the first argument when the task runs; being public, it is readable by other code
     * while the task is pending.
     */
    public String url = "";
    /**
     * A weak reference, so the pending task does not keep the view from being collected.
     */
    private final WeakReference<ImageView> imageViewReference;

    public LoadAsyncImageTaskWithSize(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap mBitmap = null;
        url = (String) params[0];

        // Arguments are the URL string followed by the target width and height in dp, as Integers.
        int width = (Integer) params[1];
        int height = (Integer) params[2];

        // Converts dp to pixels with the main activity's context, so ActivityController must hold
        // a non-null main activity here.
        width = Utils.dpToPx(ActivityController.getController().getMainActivity().getBaseContext(), width);
        height = Utils.dpToPx(ActivityController.getController().getMainActivity().getBaseContext(), height);

        // The key joins URL, width and height with no separator, e.g. "u" at 100x50 px gives
        // "u10050", so each size of one URL gets its own entry.
        String key = new StringBuilder(String.valueOf(url)).append(width).append(height).toString();

        Bitmap bitMap = ImagesCache.getImagesCache().getCache().get(key);

        if(bitMap == null) {
            try {
                // A decoded bitmap is cached before returning; on a malformed URL or IO error the
                // trace is printed, nothing is cached and null is returned.
                mBitmap = ImageUtils.decodeSampledBitmapFromUrl(url, width, height);
                ImagesCache.getImagesCache().add(key, mBitmap);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            System.out.println("IMAGE DE CACHE");
            mBitmap = bitMap;
        }

        return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task never touches the view.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            // The cast expects the task ImageUtils reports for this view to be of this class.
            final LoadAsyncImageTaskWithSize bitmapWorkerTask = (LoadAsyncImageTaskWithSize) ImageUtils.getBitmapTask(imageView);

            // Only the task currently bound to the view sets the image, so an older request
            // finishing late cannot overwrite a newer request for the same view.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
