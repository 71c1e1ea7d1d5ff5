package com.tortedex.beqbe.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.tortedex.beqbe.controller.ActivityController;
import com.tortedex.beqbe.listeners.LowMemoryListener;

import java.util.HashMap;
import java.util.Map;

public class ImagesCache {

	Map<String, Bitmap> cacheMap = new HashMap<String, Bitmap>();
	private static ImagesCache CACHE;
	private int maxCacheSize;
	private int cacheSize;

	private DiskLruImageCache diskCache;
	private LowMemoryListener lowMemoryListerner;
	private final static int SIZE = 30;

	public Map<String, Bitmap> getCache() {
		return CACHE.cacheMap;
	}

	/**
	 * Obtiene el objeto cache.
	 * 
	 * @return la instancia unica del cache.
	 */
	public static ImagesCache getImagesCache() {
		if (CACHE == null) {
			CACHE = new ImagesCache();
			/* al 14% del tamaño total de memoria disponible */
			try {
				ActivityManager am = ((ActivityManager) ActivityController
						.getController().getMainActivity()
						.getSystemService(Context.ACTIVITY_SERVICE));
				// Get the memory class of this device, which should be
				// a bit
				// larger for larger screen devices.
				int memoryClass = am.getMemoryClass();

				CACHE.maxCacheSize = ((1024 * 1024) * memoryClass) / 7;
			} catch (Exception e) {
				CACHE.maxCacheSize = 299593;
			}
			CACHE.cacheSize = 0;

			Context c = ActivityController.getController().getMainActivity()
					.getBaseContext();
			CACHE.diskCache = new DiskLruImageCache(c, "beQbe",
					1024 * 1024 * 10, Bitmap.CompressFormat.PNG, 100);
		}
		return CACHE;
	}

	/**
	 * Agrega un bitmap al cache.
	 * 
	 * @param url
	 *            URL de la imagen.
	 * @param b
	 *            bitmap.
	 */
	public void add(String url, Bitmap b) {
		if (b != null && url != null) {
			int auxSize = CACHE.cacheSize + (b.getRowBytes() * b.getHeight());
			CACHE.cacheSize += b.getRowBytes() * b.getHeight();
			if (auxSize > CACHE.maxCacheSize) {
				CACHE.cacheMap.clear();
				CACHE.cacheSize = b.getRowBytes() * b.getHeight();
				System.gc();
				System.out.println("BORRANDO CACHE DE IMAGENES, "
						+ "Tama\ufffdo antes de borrar: " + auxSize
						+ ", Tama\ufffdo permitido: " + CACHE.maxCacheSize);
			}
			CACHE.cacheMap.put(url, b);
		}
	}

	public DiskLruImageCache getDiskCache() {
		return diskCache;
	}

	public void setDiskCache(DiskLruImageCache diskCache) {
		this.diskCache = diskCache;
	}

	public LowMemoryListener getLowMemoryListerner() {
		return lowMemoryListerner;
	}

	public void setLowMemoryListerner(LowMemoryListener lowMemoryListerner) {
		this.lowMemoryListerner = lowMemoryListerner;
	}
}
