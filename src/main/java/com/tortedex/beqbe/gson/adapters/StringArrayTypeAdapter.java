/*
 * Gson adapter for String[]: write emits null or a JSON array of the elements, and read accepts
 * null, an array or a bare value, converting each element through readString. Example: ["a", 2,
 * true, null] reads as {"a", "2", "true", null}, and a lone "a" reads as {"a"}.
 */
package com.tortedex.beqbe.gson.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a String[] from a JSON array (numbers and booleans taken as text, nulls kept) or from a
 * single value, which becomes a one-element array; writes a JSON array.
 */
public class StringArrayTypeAdapter extends TypeAdapter<String[]> {

    @Override
    public void write(JsonWriter out, String[] value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (String s : value) {
            out.value(s);
        }
        out.endArray();
    }

    @Override
    public String[] read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        List<String> values = new ArrayList<>();
        if (token == JsonToken.BEGIN_ARRAY) {
            in.beginArray();
            while (in.hasNext()) {
                values.add(readString(in));
            }
            in.endArray();
        } else {
            values.add(readString(in));
        }
        // An empty JSON array gives a zero-length array, not null; only a JSON null gives null.
        return values.toArray(new String[0]);
    }

    private static String readString(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return String.valueOf(in.nextBoolean());
            case STRING:
            case NUMBER:
                // For a number, nextString returns its literal text, so 2.50 stays "2.50" rather
                // than being reformatted.
                return in.nextString();
            default:
                // Objects and nested arrays are rejected, and the message names the token and the
                // JSON path of the element.
                throw new IllegalStateException("Expected a string but was " + in.peek() + " at " + in.getPath());
        }
    }
}
