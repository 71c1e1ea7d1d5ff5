/*
 * Serializable participant of a conversation or alert, built empty or copied from a Friend. equals
 * compares id, user_id, name, thumbnail and slug, treating a null name as an empty one. hashCode
 * mixes the same five fields.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Conversator implements Serializable {
    private static final long serialVersionUID = -2495812826419508300L;
    public int id;
    public int user_id;
    public String name;
    public String thumbnail;
    public String slug;

    public Conversator() {

    }

    /**
     * Copies the friend's fields, storing its link as slug; a null friend throws
     * NullPointerException.
     */
    public Conversator(Friend friend) {
        this.id = friend.id;
        this.user_id = friend.user_id;
        this.name = friend.name;
        this.slug = friend.link;
        this.thumbnail = friend.thumbnail;
    }


    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.id;
        result = 31 * result + this.user_id;
        // A null name hashes to 0, the same as "", which keeps the hash consistent with equals.
        result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = 31 * result + ((this.slug == null) ? 0 : this.slug.hashCode());
        result = 31 * result + ((this.thumbnail != null) ? this.thumbnail.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Conversator) {
            Conversator conv1 = this;
            Conversator conv2 = (Conversator) o;
            String conv1Name = conv1.name;
            // Null names become empty strings, so a null name and an empty name compare equal.
            if (conv1.name == null) {
                conv1Name = "";
            }

            String conv2Name = conv2.name;
            if (conv2.name == null) {
                conv2Name = "";
            }

            if (conv2.user_id == conv1.user_id && conv2.id == conv1.id
                    && conv1Name.equals(conv2Name)) {

                // Thumbnail and slug must each be null on both sides or equal.
                if (conv2.thumbnail == null ? conv1.thumbnail == null
                        : conv2.thumbnail.equals(conv1.thumbnail)) {

                    if (conv2.slug == null ? conv1.slug == null
                            : conv2.slug.equals(conv1.slug)) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }
}
