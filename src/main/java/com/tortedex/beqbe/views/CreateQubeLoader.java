/*
 * Builds the editable views of a qube being created. Each ingredient is inflated into a wrapper
 * layout with edit, delete, order-up and order-down buttons and appended to the caller's
 * LinearLayout, so components appear in the order they are loaded. Callers use the shared instance
 * from getLoader and may finish with a padding block. Button taps pass the ingredient they belong
 * to on to the given CreateQubeListener.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listeners.CreateQubeListener;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.util.Utils;

public class CreateQubeLoader {

	/**
	 * Shared instance, created by getLoader on first use.
	 */
	public static CreateQubeLoader LOADER;

	/**
	 * Adds a gallery ingredient showing only the preview of the gallery's first asset, with the
	 * ingredient title as the wrapper label. Nothing is added when the gallery is null or has no
	 * file names; the multi-image icon is always hidden here.
	 */
	public void loadGalleryComponent(final Ingredient ingredient,
			final Gallery gallery, LinearLayout scroll,
			final CreateQubeListener listener) {
		if (gallery != null && gallery.getFile_names() != null
				&& gallery.getFile_names().size() > 0) {
			LayoutInflater inflater = (LayoutInflater) MyApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View galleryIngredient = inflater.inflate(
					R.layout.ingredient_gallery, null);
			Asset firstAsset = gallery.getFile_names().get(0);

			LinearLayout wrapper = getIngredientWrapper(ingredient.getTitle(),
					ingredient, listener);
			// The content goes into the wrapper's ingredient_layout child rather than the wrapper
			// root.
			LinearLayout content = (LinearLayout) wrapper
					.findViewById(R.id.ingredient_layout);

			ImageView image = (ImageView) galleryIngredient
					.findViewById(R.id.gallery_image);
			ImageLoader.loadImage(firstAsset.getPreviewUrl(), image);
			ImageView icon = (ImageView) galleryIngredient
					.findViewById(R.id.gallery_icon);
			icon.setVisibility(View.GONE);
			content.addView(galleryIngredient);
			scroll.addView(wrapper);

		}
	}

	/**
	 * Adds a text ingredient rendered as HTML in a WebView, and a null text becomes an empty body.
	 * The title is shown inside the text layout instead: the wrapper gets a null label, so its own
	 * title is hidden.
	 */
	public void loadTextComponent(final Ingredient ingredient,
			LinearLayout scroll, final CreateQubeListener listener) {
		if (ingredient != null) {
			LayoutInflater inflater = (LayoutInflater) MyApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout ingredientLayout = (LinearLayout) inflater.inflate(
					R.layout.ingredient_text_with_title, null);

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
			// The android_asset base URL lets the relative qube.css link resolve to the stylesheet
			// bundled with the app.
			webview.loadDataWithBaseURL("file:///android_asset/", html,
					"text/html", "UTF-8", "");

			LinearLayout wrapper = getIngredientWrapper(null, ingredient,
					listener);
			LinearLayout content = (LinearLayout) wrapper
					.findViewById(R.id.ingredient_layout);

			TextView titleLabel = (TextView) ingredientLayout
					.findViewById(R.id.ingredient_title_text);
			if (ingredient.getTitle() != null
					&& !(ingredient.getTitle()).equals("")) {
				titleLabel.setVisibility(View.VISIBLE);
				titleLabel.setText(ingredient.getTitle());
			} else {
				titleLabel.setVisibility(View.GONE);
			}

			content.addView(ingredientLayout);
			scroll.addView(wrapper);

		}
	}

	/**
	 * Appends an empty full-width block that is size dp tall, converted to pixels with
	 * Utils.dpToPx.
	 */
	public void loadLastPadding(int size, LinearLayout scroll) {
		LinearLayout l = new LinearLayout(MyApplication.getAppContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Utils.dpToPx(
						MyApplication.getAppContext(), size));
		l.setLayoutParams(p);
		scroll.addView(l);
	}

	/**
	 * Inflates the editable wrapper; a null or empty label hides its title. The four click
	 * handlers capture ingredient and listener, so a null listener fails only when a button is
	 * tapped.
	 */
	public LinearLayout getIngredientWrapper(String label,
			final Ingredient ingredient, final CreateQubeListener listener) {
		LayoutInflater inflater = (LayoutInflater) MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ingredient_wrapper = (LinearLayout) inflater.inflate(
				R.layout.ingredient_wrapper_editable, null);

		TextView title = (TextView) ingredient_wrapper.findViewById(R.id.ingredient_title);
		if (label != null && !label.equals("")) {
			title.setText(label);
		} else {
			title.setVisibility(View.GONE);
		}

		ingredient_wrapper.findViewById(R.id.edit_ingredient_button)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.editIngredient(ingredient);
					}
				});
		ingredient_wrapper.findViewById(R.id.delete_ingredient_button)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.deleteIngredient(ingredient);
					}
				});
		ingredient_wrapper
				.findViewById(R.id.order_up_ingredient_button)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.orderUpIngredient(ingredient);
					}
				});
		ingredient_wrapper
				.findViewById(R.id.order_down_ingredient_button)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.orderDownIngredient(ingredient);
					}
				});

		return ingredient_wrapper;
	}

	public static CreateQubeLoader getLoader() {
		if (LOADER == null) {
			LOADER = new CreateQubeLoader();
		}
		return LOADER;
	}

}
