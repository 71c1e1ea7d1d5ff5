/*
 * Named ArrayList of Contact objects with an empty and a copying constructor.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class Contacts extends ArrayList<Contact> {

    public Contacts() {
    }

    public Contacts(@NonNull Collection<? extends Contact> c) {
        super(c);
    }
}
