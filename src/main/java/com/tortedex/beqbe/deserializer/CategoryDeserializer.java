/*
 * Parses a single JSON object into a Category using a fresh Gson with default reflection mapping,
 * so this adapter is not applied again inside; input that is not an object makes getAsJsonObject
 * throw.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.Category;

import java.lang.reflect.Type;

/**
 * Deserializador de las categorías
 */
public class CategoryDeserializer implements JsonDeserializer<Category> {

    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Gson().fromJson(json.getAsJsonObject(), Category.class);
    }

}
