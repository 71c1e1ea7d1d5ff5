/*
 * ArrayList of Conversation whose equals tests containment instead of position, while its hashCode
 * follows list order.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class Conversations extends ArrayList<Conversation> {

    public Conversations() {
    }


    public Conversations(@NonNull Collection<? extends Conversation> c) {
        super(c);
    }

    // Every conversation of this list has to be present in the other one
    public boolean equals(Object o) {
        boolean ret = false;

        if (o instanceof Conversations) {
            ret = true;
            // The result is true only if each element of this list equals some element of o, and
            // extra elements in o are ignored. So [a] equals [a, b] but [a, b] does not equal [a],
            // and an empty list equals any Conversations.
            for (Conversation conv1: this) {
                ret = false;
                for (Conversation conv2: (Conversations) o) {
                    if (conv1.equals(conv2)) {
                        ret = true;
                        break;
                    }
                }

                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }

    public int hashCode() {
        int hashCode = 1;

        for (Conversation c: this) {
            // Element hashes are folded in list order with factor 31, and a null element adds 0.
            hashCode = 31*hashCode + (c==null ? 0 : c.hashCode());
        }

        return hashCode;
    }

}
