package com.tortedex.beqbe.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

/**
 * A direct message (id, sender_id, text, date, unread) or, in the old UI, a system message
 * (sender, text, send_date, read, type, attached_qube). Sorted oldest first.
 */
public class Message implements Serializable, Comparable<Message> {
    public int id;
    public int sender_id;
    public String text;
    public Date date;
    public boolean unread;

    public Qube sender;
    public Date send_date;
    public boolean read;
    public String type;
    public Qube attached_qube;

    /** A Long, as the old UI's MarkMessageAsRiddenTask reads it. */
    public Long getId() {
        return (long) id;
    }

    public String getText() {
        return text;
    }

    public Qube getSender() {
        return sender;
    }

    public Date getSend_date() {
        return send_date;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public Qube getAttached_qube() {
        return attached_qube;
    }

    private Date when() {
        return date != null ? date : send_date;
    }

    @Override
    public int compareTo(@NonNull Message o) {
        Date d1 = when(), d2 = o.when();
        if (d1 == null || d2 == null) {
            return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
        }
        return d1.compareTo(d2);
    }

    /**
     * Messages with server ids are equal by id; a message not yet numbered (id 0, shown before
     * the server replied) equals one from the same sender with the same text.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) {
            return false;
        }
        Message m = (Message) o;
        if (id != 0 && m.id != 0) {
            return id == m.id;
        }
        return sender_id == m.sender_id && (text == null ? m.text == null : text.equals(m.text));
    }

    @Override
    public int hashCode() {
        return sender_id;
    }
}
