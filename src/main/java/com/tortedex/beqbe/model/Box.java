package com.tortedex.beqbe.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's box (collection) of cubes. qubes is read as Cubes; the old UI's getQubes() gives the
 * same cubes as Qube objects (one JSON shape serves both).
 */
public class Box implements Serializable {
    public int id;
    public String name;
    public boolean published;
    public boolean highlighted;
    public List<Long> boxed_qube_ids = new ArrayList<>();
    public Cubes qubes = new Cubes();

    /** A long, as the old UI's DeleteBoxTask reads it (a Long once boxed). */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = (int) id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    public List<Long> getBoxed_qube_ids() {
        return boxed_qube_ids;
    }

    public List<Qube> getQubes() {
        if (qubes == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(qubes), new TypeToken<ArrayList<Qube>>() {}.getType());
    }
}
