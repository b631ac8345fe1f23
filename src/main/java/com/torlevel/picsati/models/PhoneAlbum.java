package com.torlevel.picsati.models;

import java.util.Vector;

/**
 * A folder of photos on the phone; the cover is its first photo.
 */
public class PhoneAlbum {

    private String name;
    private Vector<PhonePhoto> albumPhotos = new Vector<>();

    public PhoneAlbum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCoverUri() {
        return albumPhotos.isEmpty() ? null : albumPhotos.firstElement().getPhotoUri();
    }

    public Vector<PhonePhoto> getAlbumPhotos() {
        return albumPhotos;
    }
}
