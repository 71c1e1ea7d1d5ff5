/*
 * Registers itself as its own item-click listener in both constructors, so picking a dropdown
 * suggestion passes the clicked position to the MultiCompleteChangeListener, if one is set.
 */
package com.tortedex.beqbe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.tortedex.beqbe.listeners.MultiCompleteChangeListener;

/**
 * MultiAutoCompleteTextView que avisa a su listener de cada sugerencia elegida (su posición).
 */
public class ChipsMultiAutoCompleteTextview extends MultiAutoCompleteTextView implements AdapterView.OnItemClickListener {

	private MultiCompleteChangeListener changeListener;

	public ChipsMultiAutoCompleteTextview(Context context) {
		super(context);
		// If another setOnItemClickListener call replaces this one, positions stop reaching
		// changeListener.
		setOnItemClickListener(this);
	}

	public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setChangeListener(MultiCompleteChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the index within the dropdown's adapter as it stood when clicked; without a
		// listener the click is ignored.
		if (changeListener != null) changeListener.onItemAdded(position);
	}
}
