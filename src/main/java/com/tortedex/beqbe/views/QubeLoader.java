/*
 * Builds the read-only views that display a qube. Each load method inflates a layout for one kind
 * of content (gallery, text, video, audio, RSS, links, related qubes), puts it in a titled wrapper
 * from getIngredientWrapper and appends that to the caller's LinearLayout, so components appear in
 * call order. Taps open GalleryActivity, open another qube through QubeController, or send an
 * ACTION_VIEW intent for a URL from the current activity. RSS cells are filled in later by a
 * GetRSSTask, inside a wrapper that is already in the scroll.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.GalleryActivity;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.model.Listing;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.task.GetRSSTask;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.util.Utils;
import com.rss.reader.RssItem;

import java.util.List;

public class QubeLoader {

	public static QubeLoader LOADER;
	/**
	 * Format patterns in which %s is replaced by the video id parsed in loadVideoComponent.
	 */
	private String youtube_thumb = "http://img.youtube.com/vi/%s/0.jpg";
	private String dailymotion_thumb = "http://www.dailymotion.com/thumbnail/video/%s";


	/**
	 * Shows the first asset's preview, and keeps the multi-image icon visible only when the
	 * gallery holds more than one file. Nothing is added for a null or empty gallery, but once
	 * that check passes the ingredient must not be null.
	 */
	public void loadGalleryComponent(Ingredient ingredient,
			final Gallery gallery, LinearLayout scroll) {
		if (gallery != null && gallery.getFile_names() != null
				&& gallery.getFile_names().size() > 0) {
			LayoutInflater inflater = (LayoutInflater) MyApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View galleryIngredient = inflater.inflate(
					R.layout.ingredient_gallery, null);
			Asset firstAsset = gallery.getFile_names().get(0);

			LinearLayout wrapper = getIngredientWrapper(ingredient.getTitle());
			
			ImageView image = (ImageView) galleryIngredient.findViewById(R.id.gallery_image);
			ImageLoader.loadImage(firstAsset.getPreviewUrl(), image);
			if (gallery.getFile_names().size() == 1) {
				ImageView icon = (ImageView) galleryIngredient.findViewById(R.id.gallery_icon);
				icon.setVisibility(View.GONE);
			}
			wrapper.addView(galleryIngredient);
			scroll.addView(wrapper);

			// Tapping opens GalleryActivity at position 0 with the whole gallery as an extra.
			// NEW_TASK is required because the activity is started from the application context.
			galleryIngredient.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MyApplication.getInstance()
							.getCurrentActivity().getApplicationContext(),
							GalleryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("position", 0);
					intent.putExtra("gallery", gallery);
					MyApplication.getAppContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Renders the text as HTML with the bundled qube.css and puts the ingredient title on the
	 * wrapper. Any exception is logged, and because scroll.addView is the last step, a failure
	 * before it adds nothing.
	 */
	public void loadTextComponent(Ingredient ingredient, LinearLayout scroll) {
		if (ingredient != null) {
			try {
				// Unlike the other methods, this one takes its inflater from the current activity.
				LayoutInflater inflater = (LayoutInflater) MyApplication
						.getInstance().getCurrentActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout ingredientLayout = (LinearLayout) inflater
						.inflate(R.layout.ingredient_text, null);

				String text = "";
				if (ingredient.getText() != null) {
					text = ingredient.getText();
				}

				String headers = "<html><head>"
						+ "<link href=\"qube.css\" type=\"text/css\" rel=\"stylesheet\"/>"
						+ "</head><body>";
				String footers = "</body></html>";
				String html = headers + text + footers;
				WebView webview = (WebView) ingredientLayout
						.findViewById(R.id.webViewText);
				webview.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "UTF-8", "");

				LinearLayout wrapper = getIngredientWrapper(ingredient
						.getTitle());
				wrapper.addView(ingredientLayout);
				scroll.addView(wrapper);
			} catch (Exception e) {
				Log.e("QubeLoader", "Could not load text ingredient", e);
			}
		}
	}

	/**
	 * Derives a thumbnail URL from the video link and shows it as a preview that opens the link
	 * when tapped. A null or empty text adds nothing.
	 */
	public void loadVideoComponent(Ingredient ingredient, LinearLayout scroll) {
		final String url = ingredient.getText();
		if (url != null && !url.equals("")) {
			String image_url = "";
			if (url.contains("youtu")) {
				String[] paths;

				// Without a query, the id is the last path segment (youtu.be/ID gives ID); with
				// one, the id is the text after "?v=", as in watch?v=ID.
				if (!url.contains("?")) {
					paths = url.split("/");
				} else {
					paths = url.split("\\?v=");
				}
				String youtubeId = paths[paths.length - 1];
				image_url = String.format(youtube_thumb, youtubeId);
			} else if (url.contains("dailymotion")) {
				String[] paths = url.split("/");
				String dailymotionId = paths[paths.length - 1];
				image_url = String.format(dailymotion_thumb, dailymotionId);
			}

			// Links that match neither host reach this block with an empty image_url, so they
			// still get a tappable cell.
			if (image_url != null) {
				LayoutInflater inflater = (LayoutInflater) MyApplication
						.getAppContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				View ingredientLayout = inflater.inflate(
						R.layout.ingredient_video, null);
				ImageView image = (ImageView) ingredientLayout
						.findViewById(R.id.video_image);

				ImageLoader.loadImage(image_url, image);

				LinearLayout wrapper = getIngredientWrapper(ingredient
						.getTitle());
				wrapper.addView(ingredientLayout);
				scroll.addView(wrapper);

				// startActivity throws ActivityNotFoundException if no installed app can handle
				// the URI.
				ingredientLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(url));
						MyApplication.getInstance().getCurrentActivity()
								.startActivity(myIntent);

					}
				});
			}
		}
	}

	/**
	 * Adds one audio cell titled with the ingredient title, or "Audio" when that is null; a tap
	 * opens the URL held in the ingredient text. The same title also labels the wrapper, which
	 * hides its title when the title is null.
	 */
	public void loadAudioComponent(Ingredient ingredient, LinearLayout scroll) {
		LayoutInflater inflater = (LayoutInflater) MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ingredientLayout = inflater.inflate(R.layout.ingredient_simple_cell, null);

		final String url = ingredient.getText();

		String titleString = "Audio";
		if (ingredient.getTitle() != null)
			titleString = ingredient.getTitle();

		TextView title = (TextView) ingredientLayout.findViewById(R.id.simple_cell_title);
		title.setText(titleString);
		ImageView icon = (ImageView) ingredientLayout.findViewById(R.id.simple_cell_icon);
		icon.setImageResource(R.drawable.audio_icon);

		LinearLayout wrapper = getIngredientWrapper(ingredient.getTitle());
		wrapper.addView(ingredientLayout);
		scroll.addView(wrapper);

		ingredientLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(url));
				MyApplication.getInstance().getCurrentActivity()
						.startActivity(myIntent);

			}
		});

	}

	/**
	 * Adds the wrapper right away so it keeps its place among the components, then passes the
	 * ingredient text to a GetRSSTask. onPostExecute runs on the UI thread and appends one
	 * tappable cell per item; a null result leaves only the wrapper title.
	 */
	public void loadRssComponent(Ingredient ingredient, LinearLayout scroll) {
		final LinearLayout wrapper = getIngredientWrapper(ingredient.getTitle());
		scroll.addView(wrapper);

		new GetRSSTask() {
			@Override
			protected void onPostExecute(List<RssItem> result) {
				if (result != null) {
					for (RssItem item : result) {
						LayoutInflater inflater = (LayoutInflater) MyApplication
								.getAppContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View ingredientLayout = inflater.inflate(
								R.layout.ingredient_simple_cell, null);

						// Each cell captures its own item's link, so a tap opens the link of that
						// item.
						final String url = item.getLink();

						String titleString = item.getTitle();
						TextView title = (TextView) ingredientLayout
								.findViewById(R.id.simple_cell_title);
						title.setText(titleString);
						ImageView icon = (ImageView) ingredientLayout
								.findViewById(R.id.simple_cell_icon);
						icon.setImageResource(R.drawable.rss_icon);

						wrapper.addView(ingredientLayout);

						ingredientLayout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent myIntent = new Intent(
												Intent.ACTION_VIEW);
										myIntent.setData(Uri.parse(url));
										MyApplication.getInstance()
												.getCurrentActivity()
												.startActivity(myIntent);

									}
								});
					}
				}

			}
		}.execute(ingredient.getText());
	}

	/**
	 * Adds a wrapper labelled with the links string, then one arrow cell per link titled with the
	 * raw URL. An empty list leaves only the label, and a null list throws after the wrapper is
	 * already added.
	 */
	public void loadLinks(List<Link> links, LinearLayout scroll) {
		LinearLayout wrapper = getIngredientWrapper(MyApplication.getAppContext().getString(R.string.links));
		scroll.addView(wrapper);
		for (Link link : links) {
			LayoutInflater inflater = (LayoutInflater) MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View ingredientLayout = inflater.inflate(R.layout.ingredient_simple_cell, null);
			final String url = link.getUrl();
			String titleString = url;

			TextView title = (TextView) ingredientLayout.findViewById(R.id.simple_cell_title);
			title.setText(titleString);
			ImageView icon = (ImageView) ingredientLayout.findViewById(R.id.simple_cell_icon);
			icon.setImageResource(R.drawable.arrow_icon);

			wrapper.addView(ingredientLayout);
			ingredientLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					MyApplication.getInstance().getCurrentActivity().startActivity(myIntent);
				}
			});
			
		}
	}

	
	/**
	 * Adds one cell per qube in the listing, showing thumbnail, name and description; a tap opens
	 * that qube through QubeController. The wrapper joins the scroll only after every cell is
	 * built, so an exception in the loop adds nothing.
	 */
	public void loadRelatedQubesComponent(Ingredient ingredient,
			final Listing listing, LinearLayout scroll) {
		LinearLayout wrapper = getIngredientWrapper(ingredient.getTitle());
		
		for (final Qube qube : listing.getQubes()) {
			LayoutInflater inflater = (LayoutInflater) MyApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View ingredientLayout = inflater.inflate(
					R.layout.ingredient_related_qube, null);

			ImageView image = (ImageView) ingredientLayout
					.findViewById(R.id.related_qube_image);
			TextView title = (TextView) ingredientLayout
					.findViewById(R.id.related_qube_title);
			TextView description = (TextView) ingredientLayout
					.findViewById(R.id.related_qube_description);
			ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), image, 60, 60);
			title.setText(qube.getName());
			description.setText(qube.getDescription());

			wrapper.addView(ingredientLayout);
			ingredientLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					QubeController.getController().openQubeDetail(qube);
				}
			});
		}
		
		scroll.addView(wrapper);
	}

	/**
	 * Appends an empty full-width spacer that is size dp tall, converted to pixels with
	 * Utils.dpToPx.
	 */
	public void loadLastPadding(int size, LinearLayout scroll) {
		LinearLayout l = new LinearLayout(MyApplication.getAppContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dpToPx(MyApplication.getAppContext(), size));
		l.setLayoutParams(p);
		scroll.addView(l);
	}

	/**
	 * Inflates the read-only wrapper and hides its title for a null or empty label; callers add
	 * their cells directly to the returned layout.
	 */
	public LinearLayout getIngredientWrapper(String label) {
		LayoutInflater inflater = (LayoutInflater) MyApplication.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ingredient_wrapper = (LinearLayout) inflater.inflate(
				R.layout.ingredient_wrapper, null);

		
		TextView title = (TextView) ingredient_wrapper.findViewById(R.id.ingredient_title);
		
		if (label != null && !label.equals("")) {
			title.setText(label);
		} else {
			title.setVisibility(View.GONE);
		}
		return ingredient_wrapper;
	}

	public static QubeLoader getLoader() {
		if (LOADER == null) {
			LOADER = new QubeLoader();
		}
		return LOADER;
	}

}
