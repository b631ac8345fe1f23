/*
 * Shipping option; toString gives "name ($price)", or just the name when it contains "free" in any
 * letter case.
 */
package com.torlevel.picsati.models;

public class ShippingMethod {

    public String price;
    public String name;
    public String countryId;

    @Override
    public String toString() {

        if (name.toLowerCase().contains("free"))
            return name;

        return name + " ($" + price + ")";
    }
}
