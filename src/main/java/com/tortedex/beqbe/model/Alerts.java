/*
 * List type for Alert; the second constructor copies any collection of Alert in its iteration
 * order.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Alerts extends ArrayList<Alert> implements Serializable {

    public Alerts() {
    }

    public Alerts(@NonNull Collection<? extends Alert> c) {
        super(c);
    }
}
