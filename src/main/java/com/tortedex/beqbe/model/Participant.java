/*
 * Serializable participant built from the current user's Profile, fetched from ProfileController
 * when the object is constructed. The id is taken from creator_user_id rather than Profile.id, and
 * the link from the profile's url.
 */
package com.tortedex.beqbe.model;

import android.content.Context;

import com.tortedex.beqbe.controllers.ProfileController;

import java.io.Serializable;

public class Participant implements Serializable {
    public int id;
    public String name;
    public String thumbnail;
    public String link;

    public Participant(Context cont) {
        ProfileController profileController = ProfileController.getInstance(cont);
        Profile profile = profileController.getProfile();
        this.id = profile.creator_user_id;
        this.name = profile.name;
        this.thumbnail = profile.thumbnail;
        this.link = profile.url;
    }
}
