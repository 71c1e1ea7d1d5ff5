/*
 * Loads a bitmap for a URL on a background thread. It serves the image from the shared image cache
 * when present, and otherwise downloads, decodes and caches it. On a malformed URL or an I/O
 * failure, the stack trace is printed and null is returned.
 */
package com.tortedex.beqbe.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tortedex.beqbe.util.ImagesCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchImageTask extends AsyncTask<String, Integer, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];

		// Recuperamos la imagen de la caché
		Bitmap b = ImagesCache.getImagesCache().getCache().get(url);						
		if (b == null) {
			try {
				// Descargamos la imagen y la guardamos en la caché
        		BitmapFactory.Options bmOptions;
				
                bmOptions = new BitmapFactory.Options();
                // A 16 * 1024 = 16384-byte scratch buffer is handed to the decoder for its
                // temporary storage.
                bmOptions.inTempStorage = new byte[16 * 1024];
                bmOptions.inPurgeable = true;
                InputStream in = (InputStream) new URL(url).getContent();
                // The finally block closes the stream even when decoding throws, and the cache
                // write below runs only after the stream is closed.
                try {
                    b = BitmapFactory.decodeStream(in, null, bmOptions);
                } finally {
                    in.close();
                }
				ImagesCache.getImagesCache().add(url, b);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
}
