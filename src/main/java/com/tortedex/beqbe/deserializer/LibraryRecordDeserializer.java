/*
 * Converts one JSON object into a LibraryRecord by handing it to a new default Gson; it adds no
 * field handling of its own and rejects non-object input through getAsJsonObject.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.LibraryRecord;

import java.lang.reflect.Type;

/**
 * Deserializador de la librería
 */
public class LibraryRecordDeserializer implements JsonDeserializer<LibraryRecord> {

    @Override
    public LibraryRecord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject value = json.getAsJsonObject();

        return new Gson().fromJson(value, LibraryRecord.class);

    }

}
