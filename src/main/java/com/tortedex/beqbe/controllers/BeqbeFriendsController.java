/*
 * Holds the friend list as one shared instance, cached in memory and stored as JSON in
 * beqbe_friends.json in the app's files directory. getFriends reloads from the file when the cache
 * is null or empty. saveFriends writes the file and then replaces the cache, and getFriendById
 * searches whatever getFriends returns.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class BeqbeFriendsController {
    private static BeqbeFriendsController INSTANCE = null;
    private File file;
    private Friends friends;


    /**
     * The Context matters only on the first call, where it fixes the file location.
     */
    public static BeqbeFriendsController getInstance(Context cont){
        if (INSTANCE == null) {
            INSTANCE = new BeqbeFriendsController(cont);
        }
        return INSTANCE;
    }

    private BeqbeFriendsController(Context cont){
        if (file == null){ //cache
            file = new File (cont.getFilesDir(), "beqbe_friends.json");
        }
        if (file.exists()){
            friends = getFriendsFromFile();
        }
    }

    public Friends getFriends(){
        if (friends == null || friends.isEmpty()) {
            friends = getFriendsFromFile();
        }

        return friends;
    }

    /**
     * Gives null if the file can't be opened. On a JSON syntax error it returns the current cache
     * rather than replacing it, and lenient mode tolerates some non-standard JSON.
     */
    private Friends getFriendsFromFile(){
        Friends friendsAux = new Friends();

        FileReader userReader = null;
        try {
            userReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        JsonReader profReader = new JsonReader(userReader);
        profReader.setLenient(true);

        boolean error = false;

        try {
            friendsAux = new Gson().fromJson(profReader, Friends.class);
        }  catch (JsonSyntaxException ex){
            ex.printStackTrace();
            error = true;
        }
        finally {
            try {
                userReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                profReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error){
            return friends;
        }
        else{
            return friendsAux;
        }
    }

    public void saveFriends(Friends friends){
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Util.saveObjectToFile(file, friends);

        // The cache is set after the write so later reads use it without touching the file.
        this.friends = friends;
    }

    /**
     * Matches on user_id and returns the first match, or null when none matches or no list could
     * be loaded.
     */
    public Friend getFriendById(int sender_id) {
        Friends friends = getFriends();
        if (friends != null) {
            for (Friend friend : friends) {
                if (friend.user_id == sender_id)
                    return friend;
            }
        }
        return null;
    }
}
