/*
 * Library entry model that extends Qube with a record type and date, a friendship status, a last
 * access time, and muted and direct flags. The static strings hold the named record types and
 * friendship statuses.
 */
package com.tortedex.beqbe.model;

import java.util.Date;

public class LibraryRecord extends Qube {
    public String library_record_type;
    public Date library_reccord_date;
    public String friendship_status;
    public Date last_access;
    /**
     * Boxed Boolean, so muted and direct can be null as well as true or false.
     */
    public Boolean muted;
    public Boolean direct;

    public static String CREATION = "Creation";
    public static String SUBSCRIPTION = "Subscription";
    public static String FRIENDSHIP = "Friendship";
    public static String ACCEPTED = "accepted";
    public static String PENDING = "pending";
    public static String REJECTED = "rejected";

    public String getLibrary_record_type() {
        return library_record_type;
    }

    public String getFriendship_status() {
        return friendship_status;
    }

    public Date getLast_access() {
        return last_access;
    }

    public Boolean getDirect() {
        return direct;
    }
}
