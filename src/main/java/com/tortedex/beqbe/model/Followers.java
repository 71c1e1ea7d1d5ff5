/*
 * Named ArrayList of Follower with only a default constructor.
 */
package com.tortedex.beqbe.model;

import java.util.ArrayList;

public class Followers extends ArrayList<Follower> {
    public Followers() {
    }
}
