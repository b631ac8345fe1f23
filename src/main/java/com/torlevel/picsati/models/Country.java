/*
 * Country record with name, code and zone strings.
 */
package com.torlevel.picsati.models;

public class Country {

    public String name;
    public String code;
    public String zone;
}
