// Stand-in for the Facebook SDK's com.facebook.ProfileTracker: told when Profile's current profile changes.
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (Profile.class) {
            if (!Profile.trackers.contains(this)) Profile.trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (Profile.class) {
            Profile.trackers.remove(this);
        }
    }
}
