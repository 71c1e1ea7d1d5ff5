/*
 * Serializable creation record that sorts by updated_at, newest first.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public class Creation implements Serializable, Comparable<Creation> {
    public String name;
    public boolean is_public;
    public String thumbnail;
    public int id = 0;
    public String path;
    public boolean saved_by_user;
    public int creator_user_id;
    public Date updated_at;

    @Override
    public int compareTo(@NonNull Creation o) {
        if (o.updated_at == null || this.updated_at == null) {
            // When a date is missing, both null gives 0, and a null on this gives -1 so undated
            // creations sort first.
            return this.updated_at == o.updated_at ? 0 : (this.updated_at == null ? -1 : 1);
        }

        // The reversed operands put the later updated_at first.
        return o.updated_at.compareTo(this.updated_at);
    }
}
