/*
 * Keeps cubes waiting to be processed in pending_qubes.json and in an in-memory list.
 * savePendingCube appends one unless its id is already listed, and deletePendingCube rebuilds the
 * list without a given id. savePendingCubes writes the result and makes it the cache.
 * getPendingCubes rereads the file when the cache is null or empty. A file holding invalid JSON is
 * deleted and an empty list returned, so a corrupt store is dropped rather than read again.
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

public class PendingCubesController {

    private static PendingCubesController INSTANCE;

    private Cubes cubes;
    private File file;

    public static PendingCubesController getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new PendingCubesController(cont);
        }
        return INSTANCE;
    }

    private PendingCubesController(Context cont) {

        if (file == null) {
            file = new File(cont.getFilesDir(), "pending_qubes.json");
        }
        if (file.exists()) {
            this.cubes = getPendingCubes();
        }
    }

    public Cubes getPendingCubes() {

        // An empty cache also triggers a read, so once all pending cubes are deleted each call
        // rereads the file.
        if (this.cubes == null || this.cubes.isEmpty()) {
            this.cubes = getPendingCubesFromFile();
        }
        return this.cubes;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private Cubes getPendingCubesFromFile() {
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
            // Removing the unreadable file means later reads find no file and get an empty list
            // instead of the same syntax error.
            file.delete();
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

    public void savePendingCube(Cube pendingCube) {

        Cubes pending = getPendingCubes();
        if (pending == null) {
            pending = new Cubes();
        }

        // A cube whose id is already pending is not added again, and nothing is written.
        if (!pending.isEmpty()) {
            for (Cube cube : cubes) {
                if (cube.id == pendingCube.id) {
                    return;
                }
            }
        }

        // New cubes are appended, so the list keeps insertion order; no sorting happens here.
        pending.add(pendingCube);
        savePendingCubes(pending);

    }

    /**
     * Drops every entry with the same id; e.g. ids [1, 2, 1] minus id 1 leave [2]. A null or empty
     * list saves an empty one.
     */
    public void deletePendingCube(Cube pendingCube) {

        Cubes pending = getPendingCubes();
        Cubes pendingAux = new Cubes();

        if (pending != null && !pending.isEmpty()) {
            for (Cube pend : pending) {
                if (pend.id != pendingCube.id) {
                    pendingAux.add(pend);
                }
            }
        }

        savePendingCubes(pendingAux);
    }

    private void savePendingCubes(Cubes pending) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        Util.saveObjectToFile(file, pending);
        this.cubes = pending;
    }
}
