/*
 * Turns a JSON array into a Categories collection, parsing each element as a Category in array
 * order. getAsJsonArray throws if the input is not an array, and an empty array yields an empty
 * collection.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;

import java.lang.reflect.Type;

/**
 * Deserializador de las categorías
 */
public class CategoriesDeserializer implements JsonDeserializer<Categories> {

    @Override
    public Categories deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonArray value = json.getAsJsonArray();
        Category cat;
        Categories cats = new Categories();
        if (value != null) {
            for (JsonElement jsonAux : value) {
                // A fresh Gson with no registered adapters parses each element, so Category fields
                // use default reflection mapping.
                cat = new Gson().fromJson(jsonAux.getAsJsonObject(), Category.class);
                cats.add(cat);
            }
        }
        return cats;
    }

}
