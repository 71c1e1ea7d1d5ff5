/*
 * List type for BoxNew records; the second constructor copies any collection of BoxNew into a new
 * list.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class BoxesNew extends ArrayList<BoxNew> implements Serializable {

    public BoxesNew() {
    }

    public BoxesNew(@NonNull Collection<? extends BoxNew> c) {
        super(c);
    }
}
