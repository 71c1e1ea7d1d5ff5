/*
 * Bitmap drawable that also carries the AsyncTask producing its image, held only through a weak
 * reference so the drawable does not keep that task alive.
 */
package com.tortedex.beqbe.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncDrawableGeneric extends BitmapDrawable {
	private final WeakReference<AsyncTask> bitmapTaskReference;

	public AsyncDrawableGeneric(Resources res, Bitmap bitmap,
			AsyncTask bitmapTask) {
		super(res, bitmap);
		bitmapTaskReference = new WeakReference(bitmapTask);
	}

	public AsyncTask getBitmapTask() {
		return bitmapTaskReference.get();
	}
}
