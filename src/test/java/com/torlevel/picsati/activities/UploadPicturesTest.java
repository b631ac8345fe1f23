package com.torlevel.picsati.activities;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadPicturesTest extends PhotoBookTest {

    @Test
    public void selectedPhotosAreStoredTheAlbumIsCreatedAfterLoginAndHomeUploadsThem() {
        GalleryGeneralActivity gallery = openGallery(R.id.buttonLoadPicture);
        assertFalse(PicsatiSharedClass.getInstance().weDoItForYou);
        assertEquals(2, grid(gallery).getAdapter().getItemCount());

        tapItem(gallery, 1);
        assertEquals(4, grid(gallery).getAdapter().getItemCount());
        tapItem(gallery, 0);
        tapItem(gallery, 1);
        tapItem(gallery, 3);
        assertEquals(Arrays.asList("1", "2", "", "3"), Arrays.asList(badge(gallery, 0), badge(gallery, 1), badge(gallery, 2), badge(gallery, 3)));
        tapItem(gallery, 1);
        assertEquals(Arrays.asList("1", "", "", "2"), Arrays.asList(badge(gallery, 0), badge(gallery, 1), badge(gallery, 2), badge(gallery, 3)));

        // Logged out, next stores the photos and asks for a login first.
        next(gallery);
        assertEquals(2, unuploaded(gallery));
        int albums = server.albums.size();
        logInFrom(galleryController);
        waitFor("the album", gallery::isFinishing);
        assertEquals(albums + 1, server.albums.size());
        String albumId = String.valueOf(server.albums.size());
        assertTrue(shouldUpload(gallery));

        // Back home, the photos are uploaded and marked.
        homeController.resume();
        waitFor("the uploads", () -> unuploaded(home) == 0 && !shouldUpload(home));
        File[] uploaded = server.albumImages(albumId);
        Arrays.sort(uploaded);
        assertEquals(2, uploaded.length);
        assertEquals(albumId + "_0_of_2.jpg", uploaded[0].getName());
        assertEquals(albumId + "_1_of_2.jpg", uploaded[1].getName());
        assertEquals("1", com.torlevel.picsati.helpers.DBHelper.getInstance(home).getAllPhotos().get(0).getUploaded());
    }
}
