/*
 * Album response envelope holding an error string or a data payload.
 */
package com.torlevel.picsati.models;

public class MobileAlbumResponse {

    public String error;
    public MobileAlbumResponseData data;

}
