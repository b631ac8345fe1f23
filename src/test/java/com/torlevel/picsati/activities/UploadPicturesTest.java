/*
 * Tests the photo book flows that start from the photo books screen's two buttons. The first test
 * selects photos while logged out, logs in from the gallery, and follows the stored photos until
 * home uploads them under the new album's id. The other two refuse storage first, so tapping a
 * button makes the activity ask for it; the permission result then decides whether the gallery
 * opens and which flow the weDoItForYou flag records. askForStorage builds a new home each time it
 * runs, replacing the homeController and home fields.
 */
package com.torlevel.picsati.activities;

import android.Manifest;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        // The first page lists two items; tapping item 1 opens a page of four photos.
        assertEquals(2, grid(gallery).getAdapter().getItemCount());

        tapItem(gallery, 1);
        assertEquals(4, grid(gallery).getAdapter().getItemCount());
        tapItem(gallery, 0);
        tapItem(gallery, 1);
        tapItem(gallery, 3);
        // Badges number photos in the order they were tapped, and a photo not selected shows none.
        assertEquals(Arrays.asList("1", "2", "", "3"), Arrays.asList(badge(gallery, 0), badge(gallery, 1), badge(gallery, 2), badge(gallery, 3)));
        tapItem(gallery, 1);
        // Deselecting photo 1 renumbers the later selection from 3 to 2, so numbers stay
        // consecutive.
        assertEquals(Arrays.asList("1", "", "", "2"), Arrays.asList(badge(gallery, 0), badge(gallery, 1), badge(gallery, 2), badge(gallery, 3)));

        // Logged out, next stores the photos and asks for a login first.
        next(gallery);
        // Logged out, next keeps both selected photos in the local database as not yet uploaded
        // before asking for a login.
        assertEquals(2, unuploaded(gallery));
        int albums = server.albums.size();
        logInFrom(galleryController);
        waitFor("the album", gallery::isFinishing);
        assertEquals(albums + 1, server.albums.size());
        // The new album's id is the server's album count after it was added.
        String albumId = String.valueOf(server.albums.size());
        assertTrue(shouldUpload(gallery));

        // Back home, the photos are uploaded and marked.
        homeController.resume();
        // Home uploads when resumed; it is done when no photo is left unuploaded and the upload
        // flag is off.
        waitFor("the uploads", () -> unuploaded(home) == 0 && !shouldUpload(home));
        File[] uploaded = server.albumImages(albumId);
        Arrays.sort(uploaded);
        assertEquals(2, uploaded.length);
        // Files are named albumId_index_of_count.jpg with a zero-based index, so two photos give
        // _0_of_2 and _1_of_2.
        assertEquals(albumId + "_0_of_2.jpg", uploaded[0].getName());
        assertEquals(albumId + "_1_of_2.jpg", uploaded[1].getName());
        assertEquals("1", com.torlevel.picsati.helpers.DBHelper.getInstance(home).getAllPhotos().get(0).getUploaded());
    }

    @Test
    public void grantingStorageOpensTheFlowOfTheButtonThatAsked() {
        for (int button : new int[]{R.id.buttonWeDoItForYou, R.id.buttonLoadPicture}) {
            ShadowActivity.PermissionsRequest request = askForStorage(button);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Both results are 0, PackageManager.PERMISSION_GRANTED, for the two requested
            // permissions.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            follow(home, GalleryGeneralActivity.class);
            // The gallery opens for either button, and the flag shows which flow it started.
            assertEquals(button == R.id.buttonWeDoItForYou, PicsatiSharedClass.getInstance().weDoItForYou);
        }
    }

    @Test
    public void aReadGrantWithWriteRefusedOpensTheGallery() {
        ShadowActivity.PermissionsRequest request = askForStorage(R.id.buttonLoadPicture);
        // Write is asked for before read, so the results below line up in that order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // -1 is PERMISSION_DENIED for write and 0 grants read; read alone is enough to open the
        // gallery.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0});
        follow(home, GalleryGeneralActivity.class);
        assertFalse(PicsatiSharedClass.getInstance().weDoItForYou);
    }

    /** With storage refused, taps button on the photo books screen; the phone asks for storage. */
    private ShadowActivity.PermissionsRequest askForStorage(int button) {
        // Both storage permissions are refused up front so the button click has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        home.goToRegularBookFragment();
        shadowIdle();
        home.findViewById(button).performClick();
        // The request shows up as a started activity; taking it off the queue lets the later
        // follow find the gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        return shadowOf(home).getLastRequestedPermission();
    }
}
