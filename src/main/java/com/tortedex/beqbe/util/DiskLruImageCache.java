/*
 * Keeps bitmaps on disk, one compressed file per key inside a folder of the app's cache directory,
 * and deletes the least recently used files once their total size passes maxSize. Recency is the
 * file's last-modified time: put writes a fresh file, getBitmap touches it, and trim deletes the
 * oldest first. Every public method is synchronized on the instance, so one cache object
 * serializes its own reads and writes.
 */
package com.tortedex.beqbe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Caché de imágenes en disco: un fichero por clave en la carpeta de caché de la app; cuando se
 * pasa de maxSize bytes borra los ficheros usados hace más tiempo.
 */
public class DiskLruImageCache {

	private final File dir;
	private final long maxSize;
	private final Bitmap.CompressFormat format;
	private final int quality;

	public DiskLruImageCache(Context context, String uniqueName, int maxSize, Bitmap.CompressFormat format, int quality) {
		this.dir = new File(context.getCacheDir(), uniqueName);
		this.dir.mkdirs();
		this.maxSize = maxSize;
		this.format = format;
		this.quality = quality;
	}

	private File file(String key) {
		// The name is the key's hash code in hex, an underscore and the key's length (a
		// three-character key ends in _3); keys that agree on both share one file.
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	public synchronized void put(String key, Bitmap bitmap) {
		File f = file(key);
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			try {
				bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write leaves no partial file behind, and trim is skipped.
			f.delete();
			return;
		}
		trim();
	}

	public synchronized Bitmap getBitmap(String key) {
		File f = file(key);
		if (!f.exists()) return null;
		// Touching the time marks the entry as just used, which keeps it from being among the
		// first trimmed.
		f.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(f.getPath());
	}

	public synchronized boolean containsKey(String key) {
		return file(key).exists();
	}

	public synchronized void clearCache() {
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) return;
		long size = 0;
		for (File f : files) size += f.length();
		// Oldest first, so the loop below deletes the least recently used files. E.g. maxSize 100
		// with files of 60 (oldest), 50 and 30 bytes: the total is 140, deleting the 60 leaves 80
		// and the loop stops.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; size > maxSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
