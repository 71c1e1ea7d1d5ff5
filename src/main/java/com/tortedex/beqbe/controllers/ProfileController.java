/*
 * Loads one user profile from a JSON file in the app's files directory on first request, caches it
 * in a single shared instance, and writes replacements back to the same file.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ProfileController {
    private Profile profile;
    private final File file;
    private static ProfileController INSTANCE;

    public static ProfileController getInstance(Context cont) {
        if (INSTANCE == null)
            INSTANCE = new ProfileController(cont);

        return INSTANCE;
    }

    private ProfileController(Context cont) {
        File dir = cont.getFilesDir();
        file = new File(dir, "user_prof.json");
    }

    public Profile getProfile() {
        // Only an empty cache triggers a read, so a null result from a missing or unreadable file
        // is retried on the next call.
        if (this.profile == null)
            this.profile = getUserProfileFromFile();

        return this.profile;
    }

    /**
     * Returns null when the file cannot be opened; on a parse error it returns the cache, which is
     * null whenever getProfile is the caller, since that call only reads while the cache is empty.
     */
    private Profile getUserProfileFromFile() {
        Profile profAux = null;
        boolean error = false;
        FileReader fileReader;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        JsonReader profReader = new JsonReader(fileReader);


        try {
            profAux = new Gson().fromJson(profReader, Profile.class);
        } catch (JsonParseException ex) {
            ex.printStackTrace();
            error = true;
        }


        try {
            // Closing the JsonReader also closes the FileReader under it.
            profReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return (error) ? this.profile : profAux;
    }

    public void saveProfile(Profile profAux) {
        // Always written: Profile does not override equals, so no other object equals the cached
        // one, and the cached one itself may have been changed in place.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, profAux);
        // The cache holds the passed object itself, so later changes the caller makes to it show
        // through getProfile.
        this.profile = profAux;
    }
}
