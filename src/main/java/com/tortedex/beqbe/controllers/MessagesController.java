/*
 * Caches a Messages list backed by a JSON file the caller passes in. getInstance keeps one
 * instance but rebuilds it whenever a different file is requested, so switching files drops the
 * previous cache. getMessages rereads the file when asked to or when the cache is empty.
 * addMessageToList copies the cache, appends, and saves through saveMessages, which writes the
 * file and replaces the cache.
 */
package com.tortedex.beqbe.controllers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MessagesController {

    private static MessagesController INSTANCE;

    private Messages messages;
    /**
     * Static so getInstance can compare the requested file with the current one; each constructor
     * call overwrites it.
     */
    private static File mFile;

    private MessagesController(File file) {
        mFile = file;
        if (file.exists()) {
            this.messages = getMessages(false);
        }
    }

    public static MessagesController getInstance(File file) {
        // File equality decides reuse: the same path keeps the cache, and any other path builds a
        // new instance that reads the new file.
        if (INSTANCE == null || !mFile.equals(file)) {
            INSTANCE = new MessagesController(file);
        }
        return INSTANCE;
    }

    public Messages getMessages(boolean reload) {

        // Passing reload as true forces a file read even when the cache holds messages.
        if (this.messages == null || this.messages.isEmpty() || reload) {
            this.messages = getMessagesFromFile();
        }

        return this.messages;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private Messages getMessagesFromFile() {
        Messages messagesAux = new Messages();
        boolean error = false;

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);

        try {
            messagesAux = new Gson().fromJson(reader, Messages.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            error = true;
        } finally {
            try {
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A parse error keeps the current cache; a missing file returns null.
        return error ? this.messages : messagesAux;
    }

    public void saveMessages(Messages messagesAux) {

        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Util.saveObjectToFile(mFile, messagesAux);
        this.messages = messagesAux;
    }

    public void addMessageToList(Message message) {

        Messages msgsAux;
        if (messages != null && !messages.isEmpty()) {
            // Copies the cache rather than the file contents, so the new message is appended to
            // whatever was last loaded or saved.
            msgsAux = new Messages(messages);
        }
        else {
            msgsAux = new Messages();
        }

        msgsAux.add(message);

        saveMessages(msgsAux);
    }
}
