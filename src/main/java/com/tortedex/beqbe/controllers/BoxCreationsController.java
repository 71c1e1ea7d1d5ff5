package com.tortedex.beqbe.controllers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Creations;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Singleton keeping the creations of each box, one file per box (<boxId>.json in the app files
 * directory, given by the caller).
 */
public class BoxCreationsController {

    private static BoxCreationsController INSTANCE;

    public static BoxCreationsController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BoxCreationsController();
        }
        return INSTANCE;
    }

    private BoxCreationsController() {
    }

    /**
     * Returns null when the file is missing or its JSON cannot be parsed.
     */
    public Creations getCeationsFromBox(File file) {
        FileReader fileReader;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);
        try {
            return new Gson().fromJson(reader, Creations.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveBoxCreations(Creations creations, File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, creations);
    }
}
