/*
 * Formats a Date with a pattern the caller supplies, always rendering the time in UTC rather than
 * in the device's default time zone.
 */
package com.tortedex.beqbe.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	public static String format(Date date, String pattern) {
		DateFormat gmtFormat = new SimpleDateFormat(pattern);
		TimeZone gmtTime = TimeZone.getTimeZone("UTC");
		gmtFormat.setTimeZone(gmtTime);

		return gmtFormat.format(Long.valueOf(date.getTime()));
	}

}
