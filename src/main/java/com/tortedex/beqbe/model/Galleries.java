/*
 * Serializable ArrayList of GalleryItem with no behaviour beyond a no-arg and a copying
 * constructor.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Galleries extends ArrayList<GalleryItem> implements Serializable {

    public Galleries() {
    }

    public Galleries(@NonNull Collection<? extends GalleryItem> c) {
        super(c);
    }
}
