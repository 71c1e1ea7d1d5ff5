/*
 * ArrayList of CubeGrid as its own class, which lets BeqbeAdapter register
 * QubesGridResponseDeserialize for grid responses by type.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class CubesGrid extends ArrayList<CubeGrid> implements Serializable {

    public CubesGrid() {
    }

    public CubesGrid(@NonNull Collection<? extends CubeGrid> c) {
        super(c);
    }
}
