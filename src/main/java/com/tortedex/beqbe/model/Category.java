package com.tortedex.beqbe.model;

import java.io.Serializable;
import java.util.Map;

/**
 * translations maps a language code (es, en, fr, ca) to the category's name. Two categories are
 * equal when their ids are, whatever their selection.
 */
public class Category implements Serializable {
    public int id;
    public String name;
    public Map<String, String> translations;
    public boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = (int) id;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Map<String, String> getTranslations() {
        return translations;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
