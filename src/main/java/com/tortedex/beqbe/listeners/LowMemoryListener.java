/*
 * Single-method callback that signals memory is running low.
 */
package com.tortedex.beqbe.listeners;

public interface LowMemoryListener {
   void onLowMemory();
}
