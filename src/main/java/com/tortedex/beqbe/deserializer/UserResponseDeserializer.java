/*
 * Maps a login or registration response to a User, checking keys in a fixed order: an error key
 * wins over user, which wins over auth_token. A response with none of them yields a blank User,
 * and callers tell an error apart by the marker placed in the name.
 */
package com.tortedex.beqbe.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tortedex.beqbe.model.User;

import java.lang.reflect.Type;

/**
 * Deserializador del registro y login.
 */
public class UserResponseDeserializer implements JsonDeserializer<User> {

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        User user = new User();

        if (json.getAsJsonObject().has("error")) {

            // El error se marca en el nombre y su descripción va en la imagen
            user.name = "com.tortedex.beqbe.ERROR";
            user.image = json.getAsJsonObject().get("description").getAsString();

        } else if (json.getAsJsonObject().has("user")) {

            JsonElement value = json.getAsJsonObject().get("user").getAsJsonObject();

            if (value != null) {
                user = new Gson().fromJson(value, User.class);
            }

        } else if (json.getAsJsonObject().has("auth_token")) {

            JsonObject value = json.getAsJsonObject();
            // Only the token and numeric id are filled in this case; every other field keeps the
            // default of a new User.
            user.auth_token = value.get("auth_token").getAsString();
            user.id = value.get("id").getAsInt();

        }

        return user;

    }

}
