package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a cube or in a conversation. profile is the author: the old UI reads it as a
 * Qube, the new one reads its nested profile ({"profile": {"profile": {id, name, thumbnail}}}).
 * Sorted oldest first.
 */
public class Comment implements Serializable, Comparable<Comment> {
    public Long id;
    public String text;
    public Date created_at;
    public Author profile;
    public Qube qube;
    public Long contentable_id;
    public String contentable_type;

    public static class Author extends Qube {
        public Cube profile;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Author getProfile() {
        return profile;
    }

    public Qube getQube() {
        return qube;
    }

    public void setContentable_id(Long contentable_id) {
        this.contentable_id = contentable_id;
    }

    public void setContentable_type(String contentable_type) {
        this.contentable_type = contentable_type;
    }

    @Override
    public int compareTo(@NonNull Comment o) {
        if (created_at == null || o.created_at == null) {
            return created_at == o.created_at ? 0 : (created_at == null ? -1 : 1);
        }
        return created_at.compareTo(o.created_at);
    }
}
