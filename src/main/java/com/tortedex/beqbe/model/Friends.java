/*
 * Named ArrayList of Friend with an empty and a copying constructor.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class Friends extends ArrayList<Friend> {

    public Friends() {
    }

    public Friends(@NonNull Collection<? extends Friend> c) {
        super(c);
    }
}
