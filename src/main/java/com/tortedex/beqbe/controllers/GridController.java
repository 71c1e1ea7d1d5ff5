/*
 * Reads and writes a CubesGrid as JSON in a file the caller chooses, keeping no cached state, and
 * converts a grid received from a server through GridPositions. A single instance is created
 * lazily by getInstance.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.CubesGrid;
import com.tortedex.beqbe.model.GridPositions;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GridController {

    private static GridController INSTANCE;

    public static GridController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GridController();
        }
        return INSTANCE;
    }

    private GridController() {
    }

    /**
     * Never returns null for a missing file. The empty CubesGrid created first is returned when
     * the file can't be opened, and also on a syntax error, since the failed fromJson leaves
     * gridCubes unassigned.
     */
    public CubesGrid getGrid(File file) {
        CubesGrid gridCubes = new CubesGrid();

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileReader != null) {
            JsonReader reader = new JsonReader(fileReader);
            reader.setLenient(true);

            try {
                gridCubes = new Gson().fromJson(reader, CubesGrid.class);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
            finally {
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
        }
        return gridCubes;
    }

    /**
     * Builds a GridPositions over a new empty grid and the server grid, calls addGridFromserver,
     * and returns the grid it passed in, holding whatever that call put into it.
     */
    public CubesGrid adaptCubesForGrid(Context context, CubesGrid gridFromServer) {
        CubesGrid auxGrid = new CubesGrid();
        GridPositions gridPos = new GridPositions(context, auxGrid, gridFromServer);
        gridPos.addGridFromserver();

        return auxGrid;
    }

    /**
     * Creates the file when it is missing, then writes the grid; nothing is cached.
     */
    public void saveGrid(CubesGrid cubes, File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, cubes);
    }
}
