/*
 * Serializable contact entry with profile and user ids, display fields and a selected flag.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Friend implements Serializable {
    public int id;
    public int user_id;
    public String name;
    public String thumbnail;
    public String link;
    public boolean selected;
}
