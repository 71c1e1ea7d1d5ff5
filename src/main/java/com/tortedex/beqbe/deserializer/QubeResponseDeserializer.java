/*
 * Produces one Cube from a response object that either wraps it under a qube key or is the cube
 * itself, then maps the chosen object with a default Gson.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.Cube;

import java.lang.reflect.Type;

/**
 * Deserializador de un cube, envuelto en "qube" o directamente.
 */
public class QubeResponseDeserializer implements JsonDeserializer<Cube> {

    @Override
    public Cube deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject auxJson = json.getAsJsonObject();
        JsonElement value;

        // Example: an object holding a qube key is unwrapped to the inner object, while a bare
        // cube object without that key is mapped as is.
        if (auxJson.has("qube")) {
            value = json.getAsJsonObject().get("qube");
        } else {
            value = auxJson;
        }

        // An empty Cube is returned when no value is found.
        Cube cube = new Cube();
        if (value != null) {
            cube = new Gson().fromJson(value, Cube.class);
        }

        return cube;
    }

}
