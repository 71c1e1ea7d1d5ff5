/*
 * Serializable record of a contact's numeric id, name and e-mail.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class Contact implements Serializable {
    public int id;
    public String name;
    public String email;
}
