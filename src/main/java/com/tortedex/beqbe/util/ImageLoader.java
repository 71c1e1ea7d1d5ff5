/*
 * Static helpers that clear an ImageView to a transparent color, then pass the URL to the
 * Universal Image Loader singleton, which loads and displays the image asynchronously.
 */
package com.tortedex.beqbe.util;

import android.widget.ImageView;

import com.tortedex.beqbe.R;

public class ImageLoader {

	public static void loadLocalImage(String url, ImageView view) {
		// Clearing first means the view shows nothing, not its previous image, until the load
		// completes.
		view.setImageResource(R.color.transparent);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, view);
	}
	public static void loadImage(String url, ImageView view) {
		view.setImageResource(R.color.transparent);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, view);
	}

	public static void loadImage(String url, ImageView view, int width,
			int height) {
		view.setImageResource(R.color.transparent);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(url, view);
	}

}
