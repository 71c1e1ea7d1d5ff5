/*
 * ArrayList of Cube as a named type; BeqbeAdapter registers QubeListResponseDeserialize for it, so
 * list responses decode through that class.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Cubes extends ArrayList<Cube> implements Serializable {

    public Cubes() {
    }

    public Cubes(@NonNull Collection<? extends Cube> c) {
        super(c);
    }
}
