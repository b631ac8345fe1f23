/*
 * Order save response holding a status, an optional data payload and an error string.
 */
package com.torlevel.picsati.models;

public class SaveOrderResponse {

    public String status;
    public SaveOrderResponseData data;
    public String error;
}
