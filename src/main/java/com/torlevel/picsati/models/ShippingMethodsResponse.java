/*
 * Shipping methods response holding an error string or a data payload.
 */
package com.torlevel.picsati.models;

public class ShippingMethodsResponse {

    public String error;
    public ShippingMethodsResponseData data;
}
