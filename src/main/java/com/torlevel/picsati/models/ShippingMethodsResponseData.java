/*
 * Array of shipping methods plus a hash string.
 */
package com.torlevel.picsati.models;

public class ShippingMethodsResponseData {

    public ShippingMethod[] items;
    public String hash;
}
