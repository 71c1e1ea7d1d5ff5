/*
 * Builds a LibraryRecords collection from a JSON array, mapping each element to a LibraryRecord in
 * order with a default Gson instance.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.LibraryRecords;

import java.lang.reflect.Type;

/**
 * Deserializador de la librería
 */
public class LibraryRecordsDeserializer implements JsonDeserializer<LibraryRecords> {

    @Override
    public LibraryRecords deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonArray value = json.getAsJsonArray();
        LibraryRecords cubes = new LibraryRecords();
        if (value != null) {
            for (JsonElement jsonAux : value) {
                // Every element must be a JSON object; getAsJsonObject throws on a string, number
                // or null entry, which aborts the whole list.
                cubes.add(new Gson().fromJson(jsonAux.getAsJsonObject(), LibraryRecord.class));
            }
        }
        return cubes;
    }

}
