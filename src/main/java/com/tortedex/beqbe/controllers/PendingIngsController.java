/*
 * Keeps a list of pending requests in memory and mirrors it to a JSON file in the app's files
 * directory, through one shared instance. Reads go through getPendingRequests, which falls back to
 * the file whenever the cached list is null or empty. Saving and deleting both build the new list
 * and write it through savePendingRequests, which also replaces the cache. Requests are told apart
 * only by their hash field.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.PendingRequest;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PendingIngsController {

    private List<PendingRequest> pendingRequests;
    private File file;
    private static PendingIngsController INSTANCE;

    /**
     * The Context given on the first call fixes the file location for every later caller.
     */
    public static PendingIngsController getInstance(Context cont) {
        if (INSTANCE == null)
            INSTANCE = new PendingIngsController(cont);

        return INSTANCE;
    }

    private PendingIngsController(Context cont) {
        if (file == null) {
            File dir = cont.getFilesDir();
            file = new File(dir, "pending_requests.json");
        }

        // With no file the cache stays null, so the first getPendingRequests call tries the file
        // again.
        if (file.exists())
            pendingRequests = getPendigRequestsFromFile();

    }

    public List<PendingRequest> getPendingRequests() {
        // An empty cache is also re-read, so an empty list on disk is parsed again on each call.
        if (pendingRequests == null || pendingRequests.isEmpty())
            pendingRequests = getPendigRequestsFromFile();

        return pendingRequests;
    }

    /**
     * Gives an empty list when the file cannot be opened or its JSON does not fit a list of
     * requests; otherwise it returns what Gson produced, unchanged.
     */
    private List<PendingRequest> getPendigRequestsFromFile() {
        List<PendingRequest> creationsAux = new ArrayList<PendingRequest>();
        FileReader fileReader;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return creationsAux;
        }
        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);
        Type listType = new TypeToken<List<PendingRequest>>() {
        }.getType();

        try {
            creationsAux = new Gson().fromJson(reader, listType);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return new ArrayList<PendingRequest>();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try {
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return creationsAux;
    }

    public void savePendingRequest(PendingRequest pendingRequest) {
        List<PendingRequest> pending = getPendingRequests();

        // Lets the first request still be stored when the read gave no list at all.
        if (pending == null)
            pending = new ArrayList<PendingRequest>();

        if (!pending.isEmpty()) {
            // A request whose hash matches one already held is ignored and nothing is written.
            for (PendingRequest req : pending) {
                if (req.hash == pendingRequest.hash)
                    return;
            }
            pending.add(pendingRequest);
            savePendingRequests(pending);
        } else {
            pending.add(pendingRequest);
            savePendingRequests(pending);
        }

    }

    public void deletePendingRequest(PendingRequest pendingRequest) {
        List<PendingRequest> pending = getPendingRequests();

        // Keeps every request whose hash differs, so all entries with that hash go; the list is
        // written even when nothing matched.
        List<PendingRequest> pendingAux = new ArrayList<PendingRequest>();
        if (pending!= null && !pending.isEmpty()) {
            for (PendingRequest pend : pending) {
                if (pend.hash != pendingRequest.hash)
                    pendingAux.add(pend);
            }
        }

        savePendingRequests(pendingAux);
    }

    private void savePendingRequests(List<PendingRequest> pending) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, pending);
        // The cache becomes the same list object that was written.
        pendingRequests = pending;
    }
}
