/*
 * Reads a JSON array of cube objects into a Cubes collection, one Cube per element and in the same
 * order.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;

import java.lang.reflect.Type;

/**
 * Deserializador de una lista de cubes.
 */
public class QubeListResponseDeserialize implements JsonDeserializer<Cubes> {

    @Override
    public Cubes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonArray value = json.getAsJsonArray();
        Cube cube;
        Cubes cubes = new Cubes();
        if (value != null) {
            for (JsonElement jsonAux : value) {
                // A new default Gson maps each object, so the fields of Cube go through plain
                // reflection rather than this deserializer; a non-object element makes the call
                // throw.
                cube = new Gson().fromJson(jsonAux.getAsJsonObject(), Cube.class);
                cubes.add(cube);
            }
        }
       return cubes;
    }

}
