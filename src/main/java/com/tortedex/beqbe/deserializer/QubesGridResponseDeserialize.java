/*
 * Converts a JSON array into a CubesGrid list of CubeGrid items for the grid, keeping the array
 * order and parsing each object independently.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.CubeGrid;
import com.tortedex.beqbe.model.CubesGrid;

import java.lang.reflect.Type;

/**
 * Deserializador de una lista de cubes para la rejilla
 */
public class QubesGridResponseDeserialize implements JsonDeserializer<CubesGrid> {

    @Override
    public CubesGrid deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonArray value = json.getAsJsonArray();
        CubeGrid cube;
        CubesGrid cubes = new CubesGrid();
        if (value != null) {
            for (JsonElement jsonAux : value) {
                // Each element goes through a fresh default Gson; an element that is not a JSON
                // object throws, so one bad entry fails the whole list.
                cube = new Gson().fromJson(jsonAux.getAsJsonObject(), CubeGrid.class);
                cubes.add(cube);
            }
        }
       return cubes;
    }

}
