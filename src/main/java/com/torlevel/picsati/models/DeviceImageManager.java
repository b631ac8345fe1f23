/*
 * Runs one MediaStore query for every external image, newest first, and files each row into a
 * PhoneAlbum by bucket name, creating an album the first time a name appears. It reports once
 * through the listener, on the calling thread: onError on a null cursor or any runtime failure,
 * otherwise onComplete with the albums.
 */
package com.torlevel.picsati.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Reads the phone's images from MediaStore and groups them into albums by their bucket, each
 * photo with its file path. The callback runs before this returns.
 */
public class DeviceImageManager {

    public static void getPhoneAlbums(Context context, OnPhoneImagesObtained listener) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };

        Vector<PhoneAlbum> albums = new Vector<>();
        // Finds an album by name; the vector keeps albums in the order their newest photo was
        // seen.
        LinkedHashMap<String, PhoneAlbum> albumsByName = new LinkedHashMap<>();

        // With DATE_ADDED descending, each album's first photo, which is its cover, is its newest.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                listener.onError();
                return;
            }
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                // A null bucket name is a valid map key, so such photos share one album named
                // null.
                String albumName = cursor.getString(bucketColumn);
                PhoneAlbum album = albumsByName.get(albumName);
                if (album == null) {
                    album = new PhoneAlbum(albumName);
                    albumsByName.put(albumName, album);
                    albums.add(album);
                }

                PhonePhoto photo = new PhonePhoto();
                photo.setId(cursor.getInt(idColumn));
                photo.setAlbumName(albumName);
                photo.setPhotoUri(cursor.getString(dataColumn));
                album.getAlbumPhotos().add(photo);
            }
        } catch (RuntimeException e) {
            listener.onError();
            return;
        }

        listener.onComplete(albums);
    }
}
