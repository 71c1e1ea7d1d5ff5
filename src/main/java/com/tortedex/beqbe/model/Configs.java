package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * Ingredient.configs: url (video poster handle, slideshare/banner link), asset (banner image)
 * and hashid, the creating client's Ingredient.hashCode().
 */
public class Configs implements Serializable {
    public String url;
    public Asset asset;
    public int hashid;
}
