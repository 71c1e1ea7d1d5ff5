/*
 * Keeps one EmailsResponse in memory and mirrors it in email_response.json under the app's files
 * directory. It hands out views of three groups: addresses that can be invited, friends that can
 * be followed, and friends that can be invited to follow. Reads go through getEmailsResponse,
 * which loads the file lazily and then serves the cached object. Each update changes that object
 * and writes it back through saveEmailsResponse, which also replaces the cache. One instance is
 * shared, created by the first getInstance call.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.EmailsResponse;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmailsResponseController {

    /**
     * Single shared instance; the Context passed to getInstance after the first call is ignored.
     */
    private static EmailsResponseController INSTANCE;

    /**
     * Cached response; null until the file is read successfully or a response is saved.
     */
    private EmailsResponse emailsResponse;
    private File file;

    public static EmailsResponseController getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new EmailsResponseController(cont);
        }
        return INSTANCE;
    }

    /**
     * The cache is preloaded only when the file exists, so a first run starts with a null cache
     * and no read attempt.
     */
    private EmailsResponseController(Context cont) {

        if (file == null) {
            file = new File(cont.getFilesDir(), "email_response.json");
        }
        if (file.exists()) {
            this.emailsResponse = getEmailsResponse();
        }
    }

    /**
     * Returns the cache when set; otherwise it tries the file on every call, so a missing file
     * keeps yielding null until something is saved.
     */
    public EmailsResponse getEmailsResponse() {

        if (this.emailsResponse == null) {
            this.emailsResponse = getEmailsResponseFromFile();
        }

        return this.emailsResponse;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private EmailsResponse getEmailsResponseFromFile() {
        EmailsResponse emailsResponse = new EmailsResponse();
        boolean error = false;

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file gives null, which every getter below passes on as "no data".
            return null;
        }

        JsonReader reader = new JsonReader(fileReader);
        reader.setLenient(true);

        try {
            emailsResponse = new Gson().fromJson(reader, EmailsResponse.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            error = true;
        }
        finally {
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
        // On a parse error the current cache is returned instead of the failed result, so a
        // corrupt file leaves the in-memory data unchanged.
        return error ? this.emailsResponse : emailsResponse;
    }

    /**
     * Builds new CanInvite objects on each call, all unselected, so selection state is never kept
     * between calls; returns null when no response is loaded.
     */
    public List<EmailsResponse.CanInvite> getCanInviteFriends() {
        List<EmailsResponse.CanInvite> canInviteList;

        if (getEmailsResponse() == null) {
            canInviteList = null;
        }
        else {
            String[] emails = getEmailsResponse().can_invite_beqbe;
            canInviteList = new ArrayList<>(emails.length);

            for (String email : emails) {
                EmailsResponse.CanInvite canInvite = new EmailsResponse.CanInvite();
                canInvite.email = email;
                canInvite.selected = false;
                canInviteList.add(canInvite);
            }
        }
        return canInviteList;
    }

    public Friends getFriendsToFollow() {
        return getEmailsResponse() == null ? null : getEmailsResponse().can_follow;
    }

    public Friends getFriendsToInviteToFollow() {
        return getEmailsResponse() == null ? null : getEmailsResponse().can_invite_follow;
    }

    public void saveEmailsResponse(EmailsResponse emailsResponse) {

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, emailsResponse);
        this.emailsResponse = emailsResponse;
    }

    public void updateFriendsToFollow(Friends friends) {
        EmailsResponse emailsResponse = getEmailsResponse();
        // Clears can_follow and refills it in place; a null or empty argument leaves it empty.
        // This needs a loaded response.
        emailsResponse.can_follow.clear();
        if (friends != null && !friends.isEmpty()) {
            emailsResponse.can_follow.addAll(friends);
        }

        saveEmailsResponse(emailsResponse);
    }

    public void updateCanInviteFriends(List<EmailsResponse.CanInvite> canInvite) {
        EmailsResponse emailsResponse = getEmailsResponse();
        // Only the email of each entry is stored; selected flags are dropped. Example: two entries
        // with emails a and b become the array [a, b], and an empty list stores an empty array.
        emailsResponse.can_invite_beqbe = new String[0];
        if (canInvite != null && !canInvite.isEmpty()) {
            String[] canInviteString = new String[canInvite.size()];

            for (int i = 0; i < canInvite.size(); i++) {
                canInviteString[i] = canInvite.get(i).email;
            }
            emailsResponse.can_invite_beqbe = canInviteString;
        }

        saveEmailsResponse(emailsResponse);
    }
}
