/*
 * A profile link: the no-arg constructor leaves url null, while Link(url) sets it and leaves id at
 * 0.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Link implements Serializable {
    public int id;
    public String url;

    public Link() {
    }

    public Link(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
