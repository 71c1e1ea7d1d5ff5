/*
 * Holds one account as a plain bean: public fields carry the login, registration and session
 * values, and the getters and setters read and write those same fields directly, with no checks or
 * conversions.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;
import java.util.List;

/**
 * An account: login/registration data plus the personal data the old profile editor sends.
 */
public class User implements Serializable {
    public int id;
    public String name;
    public String email;
    public String password;
    public String password_confirmation;
    public String auth_token;
    public String image;
    public String uid;
    public String invite_code;
    public String locale;
    /**
     * Primitive fields such as mobile, id and birthyear read 0, and terms_of_use false, when never
     * set, so those values cannot be told apart from an unset field.
     */
    public int mobile;
    public boolean terms_of_use;

    /**
     * birthyear, city, country and gender have the same names and types as the fields of
     * PersonalData.
     */
    public int birthyear;
    public String city;
    public String country;
    public String gender;
    public String person_type;
    /**
     * category_ids and links start as null, not as empty lists, so getCategory_ids and getLinks
     * return null until they are set or filled from a response.
     */
    public List<Long> category_ids;
    public List<Link> links;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public void setTerms_of_use(boolean terms_of_use) {
        this.terms_of_use = terms_of_use;
    }

    public int getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(int birthyear) {
        this.birthyear = birthyear;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPerson_type() {
        return person_type;
    }

    public void setPerson_type(String person_type) {
        this.person_type = person_type;
    }

    public List<Long> getCategory_ids() {
        return category_ids;
    }

    public void setCategory_ids(List<Long> category_ids) {
        this.category_ids = category_ids;
    }

    public List<Link> getLinks() {
        return links;
    }
}
