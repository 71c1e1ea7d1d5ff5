/*
 * Keeps the user's followers cached in memory and stored in followers.json under the app's files
 * directory. getFollowers reloads from the file whenever the cache is null or empty. The add
 * methods build a list and pass it to saveCreations, which writes the file and replaces the cache.
 * addCubeToFollowers prepends to the cached list, while addFollowersToFile appends to a fresh read
 * of the file. A single shared instance is created by the first getInstance call.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Follower;
import com.tortedex.beqbe.model.Followers;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FollowerController {

    private static FollowerController INSTANCE;

    private Followers followers;
    private File file;

    public static FollowerController getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new FollowerController(cont);
        }
        return INSTANCE;
    }

    private FollowerController(Context cont) {

        if (file == null) {
            file = new File(cont.getFilesDir(), "followers.json");
        }
        if (file.exists()) {
            this.followers = getCreationsFromFile();
        }
    }

    public Followers getFollowers() {

        // An empty list also triggers a reload, so a file holding an empty list is reread on every
        // call.
        if (this.followers == null || this.followers.isEmpty()) {
            this.followers = getCreationsFromFile();
        }
        return this.followers;
    }

    /**
     * Copies at most the first 20 entries into a new list. For example, 35 followers give indices
     * 0 to 19, 7 give all 7, and a null list gives an empty result.
     */
    public Followers getFirst20() {
        Followers followersAux = new Followers();
        Followers followers = getFollowers();

        for (int i = 0; followers != null && i < 20 && i < followers.size(); i++) {
            followersAux.add(followers.get(i));
        }
        return followersAux;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private Followers getCreationsFromFile() {
        Followers creationsAux = new Followers();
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
            creationsAux = new Gson().fromJson(reader, Followers.class);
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
        // On a parse error the current cache is returned, so bad file content does not replace
        // loaded data; a missing file returns null.
        return error ? this.followers : creationsAux;
    }

    public void addCubeToFollowers(Follower follower) {
        Followers creatAux = getFollowers();
        if (creatAux == null) {
            creatAux = new Followers();
        }
        
        // Index 0 puts the newest follower first.
        creatAux.add(0, follower);

        saveCreations(creatAux);
    }

    public void saveCreations(Followers followers) {

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, followers);
        this.followers = followers;
    }

    public void addFollowersToFile(Followers followers) {
        // Reads the file directly, bypassing the cache, then appends the given followers after the
        // stored ones.
        Followers creationsAux = getCreationsFromFile();
        if (creationsAux == null) {
            creationsAux = new Followers();
        }
        creationsAux.addAll(followers);

        saveCreations(creationsAux);
    }
}
