/*
 * Serializable birth year, city, country and gender; birthyear reads 0 when unset.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class PersonalData implements Serializable {
    public int birthyear;
    public String city;
    public String country;
    public String gender;
}
