/*
 * Serializable cube model whose fields mirror a JSON payload, with Gson reading galleries from the
 * galleries_carrousel key. Collection fields start as empty lists instead of null, privacy_level
 * starts at 3, and compareTo orders cubes newest first by their dates.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cube implements Serializable, Comparable<Cube> {

    public int id;
    public String name;
    public String slug;
    public int source_id;
    public String type;
    public int layout_id;
    public int friendships_count;
    public int subscriptions_count;
    public int creator_user_id;
    public int comments_count;
    public int views;
    /**
     * SerializedName maps the JSON key galleries_carrousel onto this field.
     */
    @SerializedName("galleries_carrousel") public Galleries galleries;

    public Cube creator;
    public Layout layout;
    public Banner banner;

    public String description;
    /**
     * Starting as an empty list lets callers iterate a freshly built cube without null checks.
     */
    public ArrayList<String> tag_list = new  ArrayList<>();
    public int thumbnail_id;
    public int creator_profile_id;
    public Date updated_at;
    public int ratings_count;
    public double average_rating;
    public boolean saved_by_user;
    public boolean verified;
    public int creations_count;
    public boolean draft;
    public boolean business;
    public String scrape_url;
    public Date scraped_at;
    public String city;
    public String country;
    public Date content_modified_at;

    public Asset thumbnail;

    public ArrayList<Integer> category_ids = new  ArrayList<>();

    public List<ListingItems> listings = new ArrayList<>();
    public ArrayList<Box> boxes = new ArrayList<>();
    public ArrayList<Link> links = new ArrayList<>();

    public List<Cube> last_friends = new ArrayList<>();
    public List<CommentItem> last_comments = new ArrayList<>();

    public List<AttachedCube> similar_qubes = new ArrayList<>();

    public List<Ingredient> ingredients = new ArrayList<>();

    /**
     * This default applies when neither the payload nor a caller sets the field.
     */
    public int privacy_level = 3;

    /**
     * Creations are held in two list types, Cubes and Creations, and both start empty.
     */
    public Cubes creations = new Cubes();
    public Creations creations2 = new Creations();

    public CreatorUser creator_user;

    public Cube() {
    }

    /**
     * Sorts newest first by updated_at, falls back to content_modified_at when either side lacks
     * it, and returns 0 when neither pair of dates is complete.
     */
    @Override
    public int compareTo(@NonNull Cube o) {
        if (o.updated_at != null && this.updated_at != null) {
            // For example, when both updated_at are set and this one is newer, the result is
            // negative and this sorts first.
            return o.updated_at.compareTo(this.updated_at);
        }

        if (o.content_modified_at != null && this.content_modified_at != null) {
            return o.content_modified_at.compareTo(this.content_modified_at);
        }

        return 0;
    }
}
