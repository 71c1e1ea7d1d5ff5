// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in account's public profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {

    private static Profile current;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    /** Sets the current profile and tells the tracking ProfileTrackers when it changed. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> toTell;
        synchronized (Profile.class) {
            old = current;
            current = profile;
            toTell = new ArrayList<>(trackers);
        }
        boolean same = old == null ? profile == null : profile != null && old.id.equals(profile.id)
                && (old.name == null ? profile.name == null : old.name.equals(profile.name));
        if (!same) {
            // Trackers are called at once on the caller's thread; the SDK delivers the change
            // through a local broadcast.
            for (ProfileTracker tracker : toTell) tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
