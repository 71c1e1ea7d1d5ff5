package com.tortedex.beqbe.views;

import com.tortedex.beqbe.AppTestBase;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import server.Store;

/** Fresh users per test, the app's per-file controllers forgotten, and taps on list rows. */
abstract class SocialTestBase extends AppTestBase {

    private static final AtomicInteger seq = new AtomicInteger();
    static final String PASS = "secreto123";

    @Before
    public void forgetControllers() throws Exception {
        // The controllers are process-wide singletons holding the previous test's files dir.
        for (String c : new String[]{"Profile", "Contacts", "EmailsResponse", "Alerts", "Conversations", "Messages", "BeqbeFriends"}) {
            Field f = Class.forName("com.tortedex.beqbe.controllers." + c + "Controller").getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static Store.User newUser(String name) {
        String email = name.toLowerCase() + seq.incrementAndGet() + "." + System.nanoTime() + "@mail.test";
        return server.store().createUser(email, PASS, name);
    }

    /** A direct message from one user to another, straight into the server's store. */
    static Store.Comment say(Store.User from, Store.User to, String text) {
        Store st = server.store();
        synchronized (st) {
            Store.Conversation c = st.conversationBetween(from.id, to.id);
            if (c == null) {
                c = new Store.Conversation();
                c.id = st.nextId();
                c.participants.add(from.id);
                c.participants.add(to.id);
                st.conversations.put(c.id, c);
            }
            Store.Comment m = new Store.Comment();
            m.id = st.nextId();
            m.convId = c.id;
            m.authorId = from.id;
            m.text = text;
            st.comments.put(m.id, m);
            c.updated = m.created;
            c.readUpTo.put(from.id, m.id);
            return m;
        }
    }

    /** Logs in through the app, which also caches the own profile, alerts, conversations and friends. */
    static void logInAs(Store.User u) throws Exception {
        logIn(u.email, PASS);
    }

}
