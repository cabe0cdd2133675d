package com.selvinia.resortapp.models;

/**
 * A country with its name and code.
 */
public class Country {
    /**
     * Full country name.
     */
    public String name;
    /**
     * Country code.
     */
    public String code;
}
