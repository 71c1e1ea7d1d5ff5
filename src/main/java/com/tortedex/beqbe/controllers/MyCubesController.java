/*
 * Keeps the user's own cubes in memory and in my_cubes.json. saveCube and updateCube produce a new
 * list, which saveCreations sorts, writes, and makes the cache. getMyCubes reloads from the file
 * whenever the cache is null or empty. getCubesFromFile returns an empty list, not null, when the
 * file is missing or cannot be parsed. One shared instance is created by the first getInstance
 * call.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;

public class MyCubesController {

    private static MyCubesController INSTANCE;

    private Cubes cubes;
    private File file;

    public static MyCubesController getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new MyCubesController(cont);
        }
        return INSTANCE;
    }

    private MyCubesController(Context cont) {

        if (file == null) {
            file = new File(cont.getFilesDir(), "my_cubes.json");
        }
        if (file.exists()) {
            this.cubes = getCubesFromFile();
        }
    }

    public Cubes getMyCubes() {

        if (this.cubes == null || this.cubes.isEmpty()) {
            this.cubes = getCubesFromFile();
        }
        return this.cubes;
    }

    /**
     * Searches only the cache and never loads the file, so it returns null until getMyCubes or a
     * save has filled it.
     */
    public Cube getCubeById(int id) {
        if (cubes == null || cubes.isEmpty()) {
            return null;
        }

        for (Cube cube : cubes) {
            if (cube.id == id) {
                return cube;
            }
        }

        return null;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private Cubes getCubesFromFile() {
        Cubes creationsAux = new Cubes();

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return creationsAux;
        }

        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);
        try {
            creationsAux = new Gson().fromJson(reader, Cubes.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            // A parse error yields an empty list, not the previous cache.
            creationsAux = new Cubes();
            return creationsAux;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return creationsAux;
    }

    public void saveCube(Cube cube) {
        Cubes cubesAux = getMyCubes();
        if (cubesAux == null) {
            cubesAux = new Cubes();
        }

        // The cube is inserted at index 0, but saveCreations sorts before writing, so its final
        // position follows the Cube ordering.
        cubesAux.add(0, cube);

        saveCreations(cubesAux);
    }

    /**
     * Rebuilds the list, replacing every cube with a matching id. Example: ids [3, 5] with an
     * update for 5 give [3, new 5]. An update for 9 leaves [3, 5] as it was, since an unmatched
     * cube is added only when the list is empty.
     */
    public void updateCube(Cube cube) {
        Cubes cubesAux = getMyCubes();
        Cubes cubesAux2 = new Cubes();
        if (cubesAux == null) {
            cubesAux = new Cubes();
        }
        if (cubesAux.isEmpty()) {
            cubesAux2.add(0, cube);
        }
        else {
            for (Cube c : cubesAux) {
                if (c.id == cube.id) {
                    cubesAux2.add(cube);
                }
                else {
                    cubesAux2.add(c);
                }
            }
        }

        saveCreations(cubesAux2);
    }

    private void saveCreations(Cubes cubes) {

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // Sorting requires Cube to be Comparable and reorders the passed list in place before it
        // is written and cached.
        Collections.sort(cubes);
        Util.saveObjectToFile(file, cubes);
        this.cubes = cubes;
    }
}
