/*
 * Keeps the user's list of creations in memory and mirrors it to "creations.json" in the app's
 * files directory. A lazily created single instance loads the file when built. Each mutator reads
 * the current list through getCreations, builds or edits a list, and passes it to saveCreations,
 * which sorts it, writes it and makes it the cached copy.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Creation;
import com.tortedex.beqbe.model.Creations;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;

public class CreationsController {

    private static CreationsController INSTANCE;
    private File file;
    private Creations creations;

    /**
     * Only the Context from the first call is used; later calls ignore their argument.
     */
    public static CreationsController getInstance(Context cont){
        if(INSTANCE == null){
            INSTANCE = new CreationsController(cont);
        }
        return INSTANCE;
    }
    
    private CreationsController(Context cont) {
        if(file == null) file = new File(cont.getFilesDir(), "creations.json");
        // When the file does not exist yet, creations stays null until getCreations rereads it or
        // a save sets it.
        if(file.exists()) creations =  getCreationsFromFile();
    }

    public Creations getCreations(){
        // An empty list counts as unloaded, so each call on an empty list rereads the file; the
        // result is null when the file is missing.
        if(creations == null || creations.isEmpty()) {
            creations =  getCreationsFromFile();
        }
        return creations;
    }

    private Creations getCreationsFromFile(){
        Creations creationsAux = new Creations();
        Gson gson = new Gson();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file yields null, which callers check for.
            return null;
        }
        JsonReader reader = new JsonReader( fileReader );
        reader.setLenient(true);       // accept slightly malformed JSON

        try {
            creationsAux = gson.fromJson(reader, Creations.class);
        } catch(JsonSyntaxException ex){
            ex.printStackTrace();
            // On malformed content, the previously cached list (possibly null) is returned instead
            // of a partial result.
            return creations;
        }finally {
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
        return creationsAux;
    }


    public void addCubeToCreations(Creation creation){
        Creations creatAux = getCreations();
        if(creatAux == null){creatAux = new Creations();}
        // The new creation goes first, but saveCreations sorts afterwards, so its final position
        // depends on how Creation compares.
        creatAux.add(0, creation);
        saveCreations(creatAux);
    }

    public void updateCreation(Cube cube) {
        Creations creationsAux = getCreations();
        Creations creationsAux2 = new Creations();
        if(creationsAux == null){creationsAux = new Creations();}
        if(!creationsAux.isEmpty()){
            for(Creation c : creationsAux){
                if(c.id == cube.id) {
                    // Any nonzero privacy level marks the creation public, e.g. 0 gives false and
                    // 2 gives true.
                    c.is_public = cube.privacy_level == 0 ? false : true;
                    c.name = cube.name;
                }
                creationsAux2.add(c);
            }
            // Nothing is written when the list is empty.
            saveCreations(creationsAux2);
        }
    }

    public void saveCreations(Creations creations) {
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sorts the given list in place, so the caller's list object becomes the cache.
        Collections.sort(creations);
        Util.saveObjectToFile(file,creations);
        this.creations = creations;
    }

    public void updateLastCubeId(int id) {
        Creations auxCreations = new Creations();
        Creations createdCubes = getCreations();
        if(createdCubes != null) {
            boolean isUpdated = false;
            for (Creation creation : createdCubes) {
                // Only the first creation still holding id 0 is assigned, e.g. ids [5, 0, 0] with
                // id 9 become [5, 9, 0].
                if (creation.id == 0 && !isUpdated) {
                    creation.id = id;
                    isUpdated = true;
                }
                auxCreations.add(creation);
            }
            saveCreations(auxCreations);
        }
    }

    public void removeFromCreations(int id) {
        Creations creationsAux = getCreations();
        Creations creationsAux2 = new Creations();
        if(creationsAux == null){creationsAux = new Creations();}
        if(!creationsAux.isEmpty()){
            for(Creation c : creationsAux){
                // Drops every creation with this id, not just the first.
                if(c.id != id) {
                    creationsAux2.add(c);
                }
            }
            saveCreations(creationsAux2);
        }
    }
}
