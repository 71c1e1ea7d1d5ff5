/*
 * List of Message objects, with an empty constructor and one that copies the elements of a given
 * collection into the new list.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class Messages extends ArrayList<Message> {

    public Messages() {
        super();
    }

    public Messages(@NonNull Collection<? extends Message> c) {
        super(c);
    }
}
