/*
 * Stand-in for the com.rss.reader.RssItem of the RSS-reader tutorial classes: one feed entry.
 */
package com.rss.reader;

public class RssItem {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
