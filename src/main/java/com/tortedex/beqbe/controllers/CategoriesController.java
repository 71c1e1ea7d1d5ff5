/*
 * Reads and writes the category list as JSON in categories.json in the app's files directory,
 * through one shared instance. No copy is kept in memory, so each getCategories call parses the
 * file again and saveCategories only writes it.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CategoriesController {
    private static CategoriesController INSTANCE = null;
    private final File file;

    public static CategoriesController getInstance(Context cont){
        if (INSTANCE == null) {
            INSTANCE = new CategoriesController(cont);
        }
        return INSTANCE;
    }

    private CategoriesController(Context cont){
        file = new File (cont.getFilesDir(), "categories.json");
    }

    /**
     * Returns an empty Categories when the file is missing, and also on a parse error, because
     * catsAux keeps its initial value when fromJson throws. The reader here is not lenient.
     */
    public Categories getCategories(){
        Categories catsAux = new Categories();

        FileReader userReader = null;
        try {
            userReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return catsAux;
        }

        JsonReader profReader = new JsonReader(userReader);
        try {
            catsAux = new Gson().fromJson(profReader, Categories.class);
        }  catch (JsonParseException e){
            e.printStackTrace();
        }

        // Closing the JsonReader also closes the FileReader it wraps.
        try {
            profReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catsAux;
    }

    public void saveCategories(Categories cats){
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Util.saveObjectToFile(file, cats);
    }
}
