/*
 * Keeps the list of followed users cached in memory and stored in following.json under the app's
 * files directory. getFollowing reloads from the file whenever the cache is null or empty. Changes
 * go through saveCreations, which writes the file and replaces the cache. addCubeToFollowing
 * prepends to the cached list, while addFollowedsToFile appends to a fresh read of the file. A
 * single shared instance is created by the first getInstance call.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Followed;
import com.tortedex.beqbe.model.Followeds;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FollowingController {

    private static FollowingController INSTANCE;

    /**
     * Cache of the followed list; written by every save and by reloads.
     */
    private Followeds followers;
    private File file;

    public static FollowingController getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new FollowingController(cont);
        }
        return INSTANCE;
    }

    private FollowingController(Context cont) {

        if (file == null) {
            file = new File(cont.getFilesDir(), "following.json");
        }
        if (file.exists()) {
            this.followers = getCreationsFromFile();
        }
    }

    public Followeds getFollowing() {

        // An empty list also counts as not loaded, so an empty file is reread on each call.
        if (this.followers == null || this.followers.isEmpty()) {
            this.followers = getCreationsFromFile();
        }
        return this.followers;
    }

    /**
     * Copies up to 20 leading entries; e.g. 25 followed give indices 0 to 19, 3 give all 3, and
     * null gives an empty list.
     */
    public Followeds getFirst20() {
        Followeds followedsAux = new Followeds();
        Followeds followeds = getFollowing();

        for (int i = 0; followeds != null && i < 20 && i < followeds.size(); i++) {
            followedsAux.add(followeds.get(i));
        }
        return followedsAux;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private Followeds getCreationsFromFile() {
        Followeds creationsAux = new Followeds();
        boolean error = false;

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);
        try {
            creationsAux = new Gson().fromJson(reader, Followeds.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            error = true;
        } finally {
            try {
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A parse error falls back to the current cache instead of the failed read; a missing file
        // returns null.
        return error ? this.followers : creationsAux;
    }

    public void addCubeToFollowing(Followed followed) {
        Followeds creatAux = getFollowing();
        if (creatAux == null) {
            creatAux = new Followeds();
        }

        // Index 0 places the newest followed entry first.
        creatAux.add(0, followed);

        saveCreations(creatAux);
    }

    public void saveCreations(Followeds followeds) {

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, followeds);
        this.followers = followeds;
    }

    public void addFollowedsToFile(Followeds followeds) {
        // Starts from the file contents, not the cache, and appends the new entries at the end.
        Followeds creationsAux = getCreationsFromFile();
        if (creationsAux == null) {
            creationsAux = new Followeds();
        }

        creationsAux.addAll(followeds);

        saveCreations(creationsAux);
    }
}
