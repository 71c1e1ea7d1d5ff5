/*
 * Stand-in for the com.rss.reader.RssReader of the RSS-reader tutorial classes: downloads a feed
 * and reads each RSS <item> (or Atom <entry>) title and link with XmlPullParser.
 */
package com.rss.reader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class RssReader {
    private final String rssUrl;

    public RssReader(String rssUrl) {
        this.rssUrl = rssUrl;
    }

    public List<RssItem> getItems() throws Exception {
        URLConnection connection = new URL(rssUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            return parse(parser);
        }
    }

    private static List<RssItem> parse(XmlPullParser parser) throws Exception {
        List<RssItem> items = new ArrayList<>();
        RssItem current = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equalsIgnoreCase(name) || "entry".equalsIgnoreCase(name)) {
                    current = new RssItem();
                } else if (current != null && "title".equalsIgnoreCase(name)) {
                    current.setTitle(parser.nextText().trim());
                } else if (current != null && "link".equalsIgnoreCase(name)) {
                    // Atom: <link rel="alternate" href="..."/>; RSS: <link>...</link>
                    String href = parser.getAttributeValue(null, "href");
                    String rel = parser.getAttributeValue(null, "rel");
                    String text = parser.nextText().trim();
                    if (current.getLink() == null || "alternate".equals(rel)) {
                        current.setLink(href != null ? href : text);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && current != null
                    && ("item".equalsIgnoreCase(name) || "entry".equalsIgnoreCase(name))) {
                items.add(current);
                current = null;
            }
        }
        return items;
    }
}
