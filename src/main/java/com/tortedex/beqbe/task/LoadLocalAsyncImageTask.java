/*
 * Decodes an image file from local storage for an ImageView, caching the bitmap under its file
 * path in the shared image cache. The file is read at full size with no sampling. As in the sized
 * loader, onPostExecute sets the image only if the view still exists and is still bound to this
 * task.
 */
package com.tortedex.beqbe.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tortedex.beqbe.util.ImageUtils;
import com.tortedex.beqbe.util.ImagesCache;

import java.lang.ref.WeakReference;

public class LoadLocalAsyncImageTask extends AsyncTask<String, Integer, Bitmap> {
	public String url = "";
	private final WeakReference<ImageView> imageViewReference;
	
	public LoadLocalAsyncImageTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		
		// The cache key is the path alone, so each file has one bitmap whatever size it is shown
		// at.
		String key = url;
		
		Bitmap mBitmap = ImagesCache.getImagesCache().getCache().get(key);
		
		if(mBitmap == null) {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		    // 16 * 1024 gives a 16 KB scratch buffer for the decoder.
		    bmOptions.inTempStorage = new byte[16 * 1024];
		    bmOptions.inPurgeable = true;
			// decodeFile returns null when the file cannot be decoded, and the task then returns
			// null.
			Bitmap bitmap = BitmapFactory.decodeFile(url, bmOptions);
			
			mBitmap = bitmap;
			ImagesCache.getImagesCache().add(url, mBitmap);
		}
        
		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}
		
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final LoadLocalAsyncImageTask bitmapWorkerTask = (LoadLocalAsyncImageTask) ImageUtils.getBitmapTask(imageView);
			
			// Same binding check as the network loader: only the task ImageUtils maps to this view
			// sets its bitmap.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
