/*
 * Stand-in for mukeshsolanki's country-picker com.mukesh.countrypicker.Country. The countries are
 * java.util.Locale's ISO 3166 list; names are in the default locale.
 */
package com.mukesh.countrypicker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {
    private final String code;

    private Country(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return new Locale("", code).getDisplayCountry();
    }

    /** Dial codes are not in java.util.Locale; empty. */
    public String getDialCode() {
        return "";
    }

    /** All countries, sorted by name. */
    public static List<Country> getAllCountries() {
        List<Country> all = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) all.add(new Country(iso));
        final Collator collator = Collator.getInstance();
        Collections.sort(all, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return all;
    }

    public static Country getCountryByISO(String iso) {
        for (String c : Locale.getISOCountries()) {
            if (c.equalsIgnoreCase(iso)) return new Country(c);
        }
        return null;
    }

    /** Matches the name in the default locale or in English, ignoring case. */
    public static Country getCountryByName(String name) {
        for (String c : Locale.getISOCountries()) {
            Locale l = new Locale("", c);
            if (l.getDisplayCountry().equalsIgnoreCase(name) || l.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) {
                return new Country(c);
            }
        }
        return null;
    }
}
