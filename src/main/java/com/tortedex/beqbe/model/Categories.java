/*
 * Named ArrayList of Category objects; each constructor only passes through to ArrayList.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class Categories extends ArrayList<Category> {

    public Categories() {
    }

    public Categories(int initialCapacity) {
        super(initialCapacity);
    }

    public Categories(@NonNull Collection<? extends Category> c) {
        super(c);
    }
}
