/*
 * Serializable ArrayList of Creation with only two constructors; the copying one needs a non-null
 * collection.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Creations extends ArrayList<Creation> implements Serializable {

    public Creations() {
    }

    public Creations(@NonNull Collection<? extends Creation> c) {
        super(c);
    }
}
