/*
 * Forwards every scroll change of this ScrollView, with new and old positions, to the listener if
 * one is set.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tortedex.beqbe.listeners.ScrollListener;

/**
 * ScrollView que avisa a su ScrollListener de cada desplazamiento.
 */
public class CustomScrollView extends ScrollView {

	private ScrollListener scrollListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// Called after the ScrollView's own handling; with no listener, scrolling behaves as
		// usual.
		if (scrollListener != null) scrollListener.onScrollChanged(x, y, oldX, oldY);
	}
}
