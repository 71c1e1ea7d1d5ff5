/*
 * Named ArrayList of Followed with only a default constructor.
 */
package com.tortedex.beqbe.model;

import java.util.ArrayList;

public class Followeds extends ArrayList<Followed> {
    public Followeds() {
    }
}
