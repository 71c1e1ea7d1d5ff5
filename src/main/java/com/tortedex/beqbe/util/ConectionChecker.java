/*
 * Reports whether a network can be used: returns true only when the ConnectivityManager has an
 * active network that is both connected and available.
 */
package com.tortedex.beqbe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConectionChecker {

	public static Boolean hasConection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null)
			return false;
		if (!i.isConnected())
			return false;
		if (!i.isAvailable())
			return false;

		return true;

	}

}
