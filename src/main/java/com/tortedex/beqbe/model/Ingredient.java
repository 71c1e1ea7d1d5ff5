package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One block of a cube (text, carousel, audio, video, related cubes...). Sorted by gap, then
 * position. The fields after uploaded only live on the device.
 */
public class Ingredient implements Serializable, Comparable<Ingredient> {

    public static final String TEXT = "text";
    public static final String CAROUSEL = "carousel";
    public static final String GALLERY = "gallery";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String RSS = "rss";
    public static final String RELATED_QUBES = "related-qubes";

    private static final AtomicInteger KEYS = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFFF) << 6);

    public int id;
    public String kind;
    public String title;
    public String text;
    public int position;
    public int gap;
    public int element_id;
    public String element_type;
    public Configs configs;
    public Date content_modified_at;
    public boolean uploaded;
    public int _destroy;

    public Map<String, Object> configsMap;
    public Asset asset;
    public String filePath;
    public String videoPath;
    public String imgCaption;
    public String imgLink;
    public boolean isNew;
    public boolean update;
    public boolean updateMedia;
    public boolean updateTitle;
    public boolean update_position;
    public int positionOld;
    public int adapterPos;
    /**
     * The key hashCode() returns, 0 until first asked for. It is then the configs.hashid the
     * server echoes back, or a fresh key for an ingredient made here, so it survives copies,
     * edits and the id the server gives.
     */
    public int hashCode;

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = configs != null && configs.hashid != 0 ? configs.hashid : KEYS.incrementAndGet();
        }
        return hashCode;
    }

    /**
     * URL of an uploaded file from its handle (as kept in text); a full URL is returned as is.
     */
    public String getOriginalUrl(String handle) {
        if (handle == null || handle.startsWith("http://") || handle.startsWith("https://")) {
            return handle;
        }
        Asset file = new Asset();
        file.fp_id = handle;
        return file.getOriginalUrl();
    }

    @Override
    public int compareTo(@NonNull Ingredient o) {
        return gap != o.gap ? Integer.compare(gap, o.gap) : Integer.compare(position, o.position);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public long getElement_id() {
        return element_id;
    }

    public void setElement_id(long element_id) {
        this.element_id = (int) element_id;
    }

    public void setElement_type(String element_type) {
        this.element_type = element_type;
    }

    public void setConfigs(Map<String, Object> configs) {
        this.configsMap = configs;
    }

    public void set_destroy(int _destroy) {
        this._destroy = _destroy;
    }
}
