/*
 * Single-method callback that asks the implementer to reload its adapter.
 */
package com.tortedex.beqbe.listeners;

public interface QubeAdapterReloaderListener{
	void reloadAdapter();
}
