package com.tortedex.beqbe.cell.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.util.ImageLoader;

import java.util.List;

/**
 * Una página por imagen de la galería, a tamaño máximo.
 */
public class GalleryPageAdapter extends PagerAdapter {

	private Context context;
	private int layout;
	private List<Asset> items;

	public GalleryPageAdapter(Context context, int layout, List<Asset> items) {
		this.context = context;
		this.layout = layout;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(layout, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.gallery_image);
		ImageLoader.loadImage(items.get(position).getMaxUrl(), image);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
