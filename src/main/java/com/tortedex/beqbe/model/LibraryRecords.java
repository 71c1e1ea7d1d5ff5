/*
 * ArrayList of LibraryRecord as a distinct class, so BeqbeAdapter can register
 * LibraryRecordsDeserializer for whole-list responses.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class LibraryRecords extends ArrayList<LibraryRecord> implements Serializable {

    public LibraryRecords() {
    }

    public LibraryRecords(@NonNull Collection<? extends LibraryRecord> c) {
        super(c);
    }
}
