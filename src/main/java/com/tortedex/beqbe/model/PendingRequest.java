package com.tortedex.beqbe.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cube action that failed to reach the server, kept to be retried: type says which, the other
 * fields are its arguments.
 */
public class PendingRequest implements Serializable {
    public int type;
    public int cubeId;
    public int galleryId;
    public int assetId;
    public Cube cube;
    public Ingredient ing;
    public ArrayList<Ingredient> ingsToDel;
    public Asset asset;
    public String filePath;
    public boolean isEdit;
    public JsonObject jsonObj;
    public JsonObject jsonObj2;
    public int hash = java.util.UUID.randomUUID().hashCode();
}
