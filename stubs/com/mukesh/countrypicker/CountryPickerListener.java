/*
 * Stand-in for mukeshsolanki's country-picker com.mukesh.countrypicker.CountryPickerListener.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
