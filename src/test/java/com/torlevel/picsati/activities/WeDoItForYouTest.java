/*
 * Drives the do-it-for-you photo book flow through the gallery screen under Robolectric against
 * the local shop server. The first test offers 31 photos against a limit of 30 and checks the
 * refusal toasts and the selection badges. The second selects three photos and answers the
 * below-15 warning. It then reorders the photos with a simulated drag and checks that no album is
 * created until the user logs in. Finally it checks that the new order reaches the shared model,
 * the database and the order details screen.
 */
package com.torlevel.picsati.activities;

import android.widget.ImageView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.DBHelper;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.PhonePhoto;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeDoItForYouTest extends PhotoBookTest {

    @Override
    protected int cameraPhotos() {
        // One photo more than the 30 allowed, so the last tap in the first test has a photo to be
        // refused.
        return 31;
    }

    @Test
    public void noPhotoIsRefusedAndAThirtyFirstIsNotTaken() {
        logInKnownUser();
        GalleryGeneralActivity gallery = chooseThemeSizeAndAlbum();
        // The ternary turns a missing theme into a plain assertion failure instead of a
        // NullPointerException from getTheme().NameID.
        assertEquals("Love", PicsatiSharedClass.getInstance().getWeDoItForYouModel().getTheme() == null ? null
                : gallery.getString(PicsatiSharedClass.getInstance().getWeDoItForYouModel().getTheme().NameID));
        assertEquals("39", PicsatiSharedClass.getInstance().getWeDoItForYouModel().getSize().PriceUSD);
        assertEquals(31, grid(gallery).getAdapter().getItemCount());

        next(gallery);
        assertEquals("Please select between 1 and 30 pictures in order to proceed.", toast());

        for (int i = 0; i < 31; i++) {
            tapItem(gallery, i);
        }
        // Of the 31 taps only the first 30 are kept, and the 31st is refused with this toast.
        assertEquals("You can select up to 30 photos", toast());
        assertEquals(30, PicsatiSharedClass.getInstance().getSelectedPhotos().size());
        // Badges follow selection order: index 29, the 30th tap, shows 30; index 30 was refused
        // and shows nothing; the first selected photo is labelled cover rather than 1.
        assertEquals("", badge(gallery, 30));
        assertEquals("30", badge(gallery, 29));
        assertEquals("cover", badge(gallery, 0));

        // Thirty photos need no question: next shows them to reorder.
        next(gallery);
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertNotNull(gallery.findViewById(R.id.drag_list_view));
    }

    @Test
    public void fewPhotosAskFirstAreReorderedAndWaitForALogin() throws Exception {
        // Unlike the first test this one never logs in, and the login prompt further down depends
        // on that.
        GalleryGeneralActivity gallery = chooseThemeSizeAndAlbum();
        tapItem(gallery, 0);
        tapItem(gallery, 1);
        tapItem(gallery, 2);

        next(gallery);
        // Three photos is below the recommended 15. Answering no leaves the gallery without the
        // reorder list, and answering yes opens the list with the three photos.
        answerAlert("Minimum 15 photos recommended", false);
        assertNull(gallery.findViewById(R.id.drag_list_view));
        next(gallery);
        answerAlert("Minimum 15 photos recommended", true);
        DragListView drag = gallery.findViewById(R.id.drag_list_view);
        assertEquals(3, drag.getAdapter().getItemCount());

        // Dragging the first photo to the end.
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        // The listener field is private, so reflection fetches it and its drag-end callback is
        // called directly, moving position 0 to 2 without touch events. The first selected photo
        // therefore ends last, as the IMG_002-first and IMG_001-last checks below expect.
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(drag)).onItemDragEnded(0, 2);

        // Logged out, next asks for a login; coming back without one leaves the order waiting.
        int albums = server.albums.size();
        // The album count taken just before proves that backing out of signup created no album on
        // the server.
        next(gallery);
        follow(gallery, SignupActivity.class).onBackPressed();
        // Pausing and resuming replays the gallery's return from the signup screen, so anything
        // that return triggers has run before the album count is compared.
        galleryController.pause().resume();
        shadowIdle();
        assertEquals(albums, server.albums.size());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        next(gallery);
        logInFrom(galleryController);
        // Album creation and uploads finish asynchronously, so the test waits until the gallery
        // starts its next activity.
        waitFor("the album", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        assertEquals(albums + 1, server.albums.size());
        OrderDetailsActivity details = follow(gallery, OrderDetailsActivity.class);

        List<PhonePhoto> ordered = PicsatiSharedClass.getInstance().getSelectedPhotos();
        assertTrue(ordered.get(0).getPhotoUri().endsWith("Camera/IMG_002.jpg"));
        assertTrue(ordered.get(2).getPhotoUri().endsWith("Camera/IMG_001.jpg"));
        // The server numbers a new album as its map size after adding it, so the newest id equals
        // the size: with one album before, the new id is 2 and the size is 2.
        assertEquals(String.valueOf(server.albums.size()), PicsatiSharedClass.getInstance().getWeDoItForYouModel().albumId);
        assertEquals("3", PicsatiSharedClass.getInstance().getWeDoItForYouModel().totalPages);
        // Only rows linked to an album are checked. IMG_001, dragged last, must be stored at
        // zero-based index 2.
        for (PhonePhoto stored : DBHelper.getInstance(details).getAllPhotos()) {
            if (stored.getAlbumId() != null && stored.getPhotoUri().endsWith("IMG_001.jpg")) {
                assertEquals(2, stored.getPhotoIndex());
            }
        }
        ImageView cover = details.findViewById(R.id.image_cover);
        // The cover loads asynchronously, and an intrinsic width above zero means real image
        // content has been set.
        waitFor("the cover", () -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() > 0);
    }
}
