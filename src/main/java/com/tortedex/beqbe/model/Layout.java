/*
 * Serializable record of a layout's numeric id and its name.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Layout implements Serializable {
    public int id;
    public String name;
}
