/*
 * Plain data holder for one country, filled field by field through setters while the countries XML
 * is read; only the name and the dialling prefix can be read back from it.
 */
package com.renterio.telnames.model;

/**
 * A country read from the countries XML by CountriesHelper. The prefix is the international
 * dialling prefix; it stays null when the XML gives none.
 */
public class Country {

    private String mMMC;
    private String mCountryCode;
    private String mCountryName;
    private String mCountryPrefix;

    public void setMMC(String aMMC) {
        mMMC = aMMC;
    }

    public void setCountryCode(String aCountryCode) {
        mCountryCode = aCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String aCountryName) {
        mCountryName = aCountryName;
    }

    public String getCountryPrefix() {
        return mCountryPrefix;
    }

    public void setCountryPrefix(String aCountryPrefix) {
        mCountryPrefix = aCountryPrefix;
    }
}
