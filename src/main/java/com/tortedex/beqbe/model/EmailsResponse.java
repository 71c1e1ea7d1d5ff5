package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * Which of the user's contacts (by e-mail) can be followed, invited to follow, or invited to
 * join.
 */
public class EmailsResponse implements Serializable {
    public Friends can_follow = new Friends();
    public Friends can_invite_follow = new Friends();
    public String[] can_invite_beqbe = new String[0];

    public static class CanInvite implements Serializable {
        public String email;
        public boolean selected;
    }
}
