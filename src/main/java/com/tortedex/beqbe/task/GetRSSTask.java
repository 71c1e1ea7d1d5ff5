/*
 * Reads the items of an RSS feed whose URL string is the first argument, on a worker thread.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.rss.reader.RssItem;
import com.rss.reader.RssReader;

import java.util.List;

//
//Cuando se requiere obtener un RSS
//
public class GetRSSTask extends AsyncTask<Object, Void, List<RssItem>>{

	@Override
	protected List<RssItem> doInBackground(Object... params) {
		String url = (String) params[0];
		
		RssReader rssReader = new RssReader(url);
		
		List<RssItem> list = null;
		// Any failure while reading is printed and swallowed, so the task then returns null
		// instead of throwing.
		try {
			list = rssReader.getItems();
		}
		catch (Exception e) {
			e.printStackTrace();			
		}
		
		return list;
	}
}
