/*
 * Callback that receives the new x,y scroll position together with the previous one.
 */
package com.tortedex.beqbe.listeners;

public interface ScrollListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);
}
