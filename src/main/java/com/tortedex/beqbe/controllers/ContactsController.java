/*
 * Builds and keeps a contact list of names and emails as one shared instance, cached in memory and
 * stored as JSON in contacts.json in the app's files directory. On first creation, if that file is
 * absent, the list is filled from the device address book through a ContentResolver and saved,
 * which creates the file. After that, getContacts reloads from the file whenever the cache is null
 * or empty. Every edit goes through saveContacts, which writes the file before replacing the
 * cache.
 */
package com.tortedex.beqbe.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Contact;
import com.tortedex.beqbe.model.Contacts;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsController {
    private static ContactsController INSTANCE = null;
    private File file;
    private Contacts contacts;


    /**
     * Only the first call's Context is used; it places the file and, if the file is missing,
     * supplies the ContentResolver for the device import.
     */
    public static ContactsController getInstance(Context cont){
        if (INSTANCE == null) {
            INSTANCE = new ContactsController(cont);
        }
        return INSTANCE;
    }

    private ContactsController(Context cont){
        if (file == null) //cache
            file = new File (cont.getFilesDir(), "contacts.json");

        // An existing file is loaded; otherwise the device import runs, and its save creates the
        // file.
        if (file.exists()){
            contacts = getContacts();
        }
        else{
            getContacts(cont.getContentResolver());
        }
    }

    public Contacts getContacts(){
        if (contacts==null || contacts.isEmpty())
            contacts = getContactsFromFile();

        return contacts;
    }

    /**
     * Gives null if the file can't be opened. On malformed JSON it returns the current cache, so a
     * bad file does not replace contacts already held.
     */
    private Contacts getContactsFromFile(){
        Contacts contactsAux = new Contacts();

        FileReader userReader = null;
        try {
            userReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        JsonReader profReader = new JsonReader(userReader);
        profReader.setLenient(true);

        boolean error = false;

        try {
            contactsAux = new Gson().fromJson(profReader, Contacts.class);
        }  catch (JsonSyntaxException ex){
            ex.printStackTrace();

            error = true;
        }
        finally {
            try {
                userReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                profReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error){
            return contacts;
        }
        else{
            return contactsAux;
        }
    }

    public void addToContacts(Contact contact){
        Contacts contactsAux = getContacts();
        if (contactsAux==null)
            contactsAux = new Contacts();

        // New contacts are put at the front.
        contactsAux.add(0, contact);

        saveContacts(contactsAux);
    }

    public void saveContacts(Contacts contacts){
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Util.saveObjectToFile(file, contacts);

        this.contacts = contacts;
    }

    /**
     * Drops every contact whose id equals the given id and saves the rest; e.g. ids [4, 7, 4] with
     * id 4 saves [7]. With an empty list nothing is written.
     */
    public void removeFromContacts(int id) {
        Contacts contatcsAux = getContacts();
        Contacts contatcsAux2 = new Contacts();

        if(contatcsAux==null)
            contatcsAux = new Contacts();

        if (!contatcsAux.isEmpty()){
            for (Contact c : contatcsAux) {
                if (c.id != id)
                    contatcsAux2.add(c);
            }

            saveContacts(contatcsAux2);
        }
    }

    /**
     * Null and "" addresses are both skipped by TextUtils.isEmpty. The result is an empty list,
     * not null, when no contacts are loaded.
     */
    public ArrayList<String> getContactsEmails() {
        Contacts contacts = getContacts();
        ArrayList<String> emails = new ArrayList<>();

        if (contacts != null) {
            for (Contact c : contacts) {
                if (!TextUtils.isEmpty(c.email))
                    emails.add(c.email);
            }
        }

        return emails;
    }

    /**
     * Returns nothing; it replaces the stored list with the device's contacts, one Contact per
     * email row. A person with two addresses gives two entries, and people with no email are left
     * out. Only name and email are set. Querying ContactsContract needs the READ_CONTACTS
     * permission.
     */
    public void getContacts(ContentResolver cr) {
        Contacts contacts = new Contacts();

        String id, name, email;
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur!=null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    // This _ID is the value matched against Email.CONTACT_ID in the email query
                    // below.
                    id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    // get email
                    Cursor cur1 = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (cur1 != null) {
                        while (cur1.moveToNext()) {
                            Contact contact = new Contact();
                            //to get the contact names
                            name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                            // email address of the contact
                            email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            if (email != null) {
                                contact.name = name;
                                contact.email = email;
                                contacts.add(contact);
                            }
                        }
                        cur1.close();
                    }
                }
            }
            // The save runs even when no rows were found, so the stored list becomes empty. When
            // the query returned null, nothing is saved.
            cur.close();

            saveContacts(contacts);
        }
    }
}
