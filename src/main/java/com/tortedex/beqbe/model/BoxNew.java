/*
 * Serializable box record with an integer id, a name and a thumbnail string.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class BoxNew implements Serializable {
    public int id;
    public String name;
    public String thumbnail;
}
