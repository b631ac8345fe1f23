/*
 * Album payload carrying a hash and an id, both strings.
 */
package com.torlevel.picsati.models;

public class MobileAlbumResponseData {

    public String hash;
    public String id;

    public MobileAlbumResponseData() {

    }
}
