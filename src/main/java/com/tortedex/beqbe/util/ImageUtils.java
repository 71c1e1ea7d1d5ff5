package com.tortedex.beqbe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

	/**
	 * Descarga la imagen y la decodifica submuestreada para que ocupe al menos reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new URL(url).openStream();
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * La tarea que carga la imagen de la vista (la guarda su AsyncDrawableGeneric), o null.
	 */
	public static AsyncTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawableGeneric) {
				return ((AsyncDrawableGeneric) drawable).getBitmapTask();
			}
		}
		return null;
	}
}
