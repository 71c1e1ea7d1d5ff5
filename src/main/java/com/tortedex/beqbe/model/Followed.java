/*
 * Serializable record of a followed profile with ids, slug, name, type and thumbnail.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Followed implements Serializable {
    public int id;
    public String slug;
    public int user_id;
    public String name;
    public String type;
    public String thumbnail;
}
