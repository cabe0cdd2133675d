/*
 * Plain holder for one app language's identifiers and display title, turned into a
 * java.util.Locale on demand.
 */
package com.selvinia.resortapp.models;

import java.util.Locale;

/**
 * One app language, built from the parallel arrays language_identifiers, country_identifiers and
 * language_titles.
 */
public class Language
{
    private String languageIdentifier;
    private String countryIdentifier;
    private String title;

    public String getLanguageIdentifier()
    {
        return languageIdentifier;
    }

    public void setLanguageIdentifier(String languageIdentifier)
    {
        this.languageIdentifier = languageIdentifier;
    }

    public String getCountryIdentifier()
    {
        return countryIdentifier;
    }

    public void setCountryIdentifier(String countryIdentifier)
    {
        this.countryIdentifier = countryIdentifier;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Locale getLocale()
    {
        // A null country becomes an empty string, so a language with no country, such as "en",
        // yields the plain language locale; a null language identifier makes the Locale
        // constructor throw NullPointerException.
        return new Locale(languageIdentifier, countryIdentifier == null ? "" : countryIdentifier);
    }
}
