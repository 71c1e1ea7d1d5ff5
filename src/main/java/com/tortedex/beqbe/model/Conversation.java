/*
 * Serializable conversation model that holds the current fields plus an older set: participants,
 * last comment and two timestamps. compareTo orders conversations newest date first and puts
 * undated ones last. equals and hashCode both use id, unread, conversator and text, so two
 * conversations that differ only in date, messages or the older fields compare equal.
 */
package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Conversation implements Serializable, Comparable<Conversation> {
    public int id;
    public boolean unread;
    public Date date;
    public Conversator conversator;
    public String text;
    public Messages messages;

    // Old UI shape: participants, last_comment, updated_at, last_access
    public List<Qube> participants;
    public Comment last_comment;
    public Date updated_at;
    public Date last_access;

    public Conversation() {
    }

    public long getId() {
        return id;
    }

    public List<Qube> getParticipants() {
        return participants;
    }

    public Comment getLast_comment() {
        return last_comment;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getLast_access() {
        return last_access;
    }

    public void setLast_access(Date last_access) {
        this.last_access = last_access;
    }

    @Override
    public int compareTo(@NonNull Conversation o) {
        // Nulls sort last: a null date on this gives 1, a null date on the other gives -1, and
        // both null gives 0.
        if (o.date == null || this.date == null) {
            return (this.date == null ? 1 : 0) - (o.date == null ? 1 : 0);
        }

        // The operands are reversed so later dates come first; with this on day 2 and o on day 1
        // the result is negative, so this sorts ahead.
        return o.date.compareTo(this.date);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + id;
        // Unread maps to 0 and read maps to 1, matching the unread check in equals.
        result = 31 * result + (this.unread ? 0 : 1);
        result = 31 * result + ((conversator == null) ? 0 : conversator.hashCode());
        result = 31 * result + ((text != null) ? text.hashCode() : 0);

        return result;
    }


    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Conversation) {
            Conversation conv1 = this;
            Conversation conv2 = (Conversation) o;

            // A null conversator is replaced by an empty one so the comparison below needs no null
            // checks.
            Conversator conv1Aux = new Conversator();
            if (conv1.conversator != null) {
                conv1Aux = conv1.conversator;
            }
            Conversator conv2Aux = new Conversator();
            if (conv2.conversator != null) {
                conv2Aux = conv2.conversator;
            }

            if (conv1.id == conv2.id && conv1Aux.equals(conv2Aux) && conv1.unread == conv2.unread) {
                // The texts match when both are null or when they are equal strings.
                if (conv1.text == null ? conv2.text == null : conv1.text.equals(conv2.text)) {
                    ret = true;
                }
            }
        }

        return ret;
    }
}
