/*
 * Serializable ArrayList of CubeViewIng with only its two constructors; the second copies the
 * elements of a non-null collection.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class CubeViewIngs extends ArrayList<CubeViewIng> implements Serializable {

    public CubeViewIngs() {
    }

    public CubeViewIngs(@NonNull Collection<? extends CubeViewIng> c) {
        super(c);
    }
}
