/*
 * The saved order's id and the payment URL returned with it.
 */
package com.torlevel.picsati.models;

public class SaveOrderResponseData {

    public String orderId;
    public String paymentUrl;
}
