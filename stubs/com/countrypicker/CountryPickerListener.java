/*
 * Stand-in for roomorama's AndroidCountryPicker com.countrypicker.CountryPickerListener.
 */
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
