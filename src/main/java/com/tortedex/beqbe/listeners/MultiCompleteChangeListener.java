/*
 * Callback that reports the position at which an item was added.
 */
package com.tortedex.beqbe.listeners;

public interface MultiCompleteChangeListener {
	void onItemAdded(final int pos);
}
