/*
 * Gson model for a profile. Snake_case fields match JSON keys by name, while the three camelCase
 * fields are mapped through @SerializedName. The hashCode covers only the text fields, the collage
 * lists, category ids and link URLs, so counts, flags, ids and dates never change it.
 */
package com.tortedex.beqbe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
* Structure to be use by GSON to parse Profile data.
* */
public class Profile implements Serializable {
    public int creator_user_id = 0;
    public String name;
    public String description;
    public boolean followed_by_profile;
    public String locale;
    public Date updated_at;
    public int id;
    public int followers_count;
    public int followed_profiles_count;
    public String url;
    public boolean verified;
    public boolean business;
    public boolean admin;
    public String person_type;
    /**
     * Gson builds the object through this default constructor, so a thumbnail absent from the JSON
     * stays an empty string and missing collages stay null.
     */
    public String thumbnail = "";
    @SerializedName("boxes_collage")
    public List<String> boxesCollage = null;
    @SerializedName("creations_collage")
    public List<String> creationsCollage = null;
    @SerializedName("personal_data")
    public PersonalData personalData;
    public ArrayList<Integer> category_ids = new ArrayList<>();
    public ArrayList<Link> links = new ArrayList<>();

    @Override
    public int hashCode() {
        // Starts at 7 and folds in each value as 31 * hash + value, with nulls counting as 0.
        // Order matters, so the same category ids in another order give a different hash.
        int hash = 7;

        hash = 31 * hash + (name == null ? 0 : name.hashCode());
        hash = 31 * hash + (description == null ? 0 : description.hashCode());
        hash = 31 * hash + (thumbnail == null ? 0 : thumbnail.hashCode());
        hash = 31 * hash + (url == null ? 0 : url.hashCode());
        hash = 31 * hash + (person_type == null ? 0 : person_type.hashCode());

        if (boxesCollage != null) {
            for (String box : boxesCollage)
                hash = 31 * hash + (box == null ? 0 : box.hashCode());
        }

        if (creationsCollage != null) {
            for (String cretion : creationsCollage)
                hash = 31 * hash + (cretion == null ? 0 : cretion.hashCode());
        }

        for (Integer categoryId : category_ids)
            hash = 31 * hash + categoryId;

        // Only each link's url goes into the hash.
        for (Link link : links)
            hash = 31 * hash + (link.url == null ? 0 : link.url.hashCode());

        return hash;
    }
}
