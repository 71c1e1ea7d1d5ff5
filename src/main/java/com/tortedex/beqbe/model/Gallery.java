/*
 * Pairs an int id with its assets; file_names starts empty rather than null, and getId widens the
 * id to a long.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: its assets in order.
 */
public class Gallery implements Serializable {
    public int id;
    public List<Asset> file_names = new ArrayList<>();

    public long getId() {
        return id;
    }

    public List<Asset> getFile_names() {
        return file_names;
    }
}
