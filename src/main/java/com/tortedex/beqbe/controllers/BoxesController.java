/*
 * Keeps the box list as one shared instance, cached in memory and stored as JSON in boxes.json in
 * the app's files directory. Loading from the file never yields null: a missing file, a null parse
 * result or malformed JSON all give an empty BoxesNew. Because of this, getBoxes and getBoxById
 * can be used without null checks. Saving writes only when the list differs from the cache.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.BoxNew;
import com.tortedex.beqbe.model.BoxesNew;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BoxesController {
    private static BoxesController INSTANCE = null;
    private File file;
    private BoxesNew boxes;

    public static BoxesController getInstance(Context cont){
        if (INSTANCE == null) {
            INSTANCE = new BoxesController(cont);
        }
        return INSTANCE;
    }

    private BoxesController(Context cont){
        if (file == null){ //cache
            file = new File (cont.getFilesDir(), "boxes.json");
        }
        // With no file yet, the cache stays null and getBoxes loads an empty list on demand.
        if (file.exists()){
            boxes = getBoxesFromFile();
        }
    }

    public BoxesNew getBoxes(){
        if (boxes==null || boxes.isEmpty())
            boxes = getBoxesFromFile();

        return boxes;
    }

    private BoxesNew getBoxesFromFile(){
        BoxesNew boxesAux = new BoxesNew();

        FileReader userReader = null;
        try {
            userReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return boxesAux;
        }

        JsonReader profReader = new JsonReader(userReader);
        profReader.setLenient(true);

        try {
            boxesAux = new Gson().fromJson(profReader, BoxesNew.class);
            // Replaces a null result from Gson with an empty list so this method never returns
            // null.
            if (boxesAux == null)
                boxesAux = new BoxesNew();
        }  catch (JsonSyntaxException ex){
            ex.printStackTrace();

            boxesAux = new BoxesNew();
        }
        finally {
            try {
                userReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                profReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return boxesAux;
    }

    /**
     * Returns the first box whose id equals boxId, or null if none does.
     */
    public BoxNew getBoxById (int boxId){
        BoxNew box = null;

        BoxesNew boxes = getBoxes();

        for (BoxNew boxA : boxes){
            if (boxId == boxA.id) {
                box = boxA;
                break;
            }
        }

        return box;
    }

    public void saveBoxes(BoxesNew boxesAux){

        // Skips the write when a cache exists and equals the argument, so saving an unchanged list
        // does no file I/O. Otherwise it writes the file and then replaces the cache.
        if(boxes==null || !boxes.equals(boxesAux)){
            if (!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Util.saveObjectToFile(file, boxesAux);

            boxes = boxesAux;
        }
    }
}
