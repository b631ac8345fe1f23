package com.torlevel.picsati.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.helpers.DBHelper;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the photo book orders, taken from the photo books screen as a user would.
 */
public abstract class PhotoBookTest extends ScreenTest {

    protected ActivityController<MainActivity> homeController;
    protected MainActivity home;
    protected ActivityController<GalleryGeneralActivity> galleryController;

    /** Opens the photo books screen from home and taps one of its buttons. */
    protected GalleryGeneralActivity openGallery(int button) {
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        home.goToRegularBookFragment();
        shadowIdle();
        home.findViewById(button).performClick();
        homeController.pause();
        galleryController = followController(home, GalleryGeneralActivity.class);
        return galleryController.get();
    }

    /** Logs in on the sign-up screen that activity opened, and comes back to activity. */
    protected void logInFrom(ActivityController<?> controller) {
        SignupActivity signup = follow(controller.get(), SignupActivity.class);
        controller.pause();
        ((android.widget.EditText) signup.findViewById(R.id.email_text)).setText("test@example.com");
        ((android.widget.EditText) signup.findViewById(R.id.password_text)).setText("secret");
        signup.findViewById(R.id.login_button).performClick();
        waitFor("the login", signup::isFinishing);
        controller.resume();
    }

    protected static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected RecyclerView grid(GalleryGeneralActivity gallery) {
        return gallery.findViewById(R.id.recycler_view);
    }

    /** Taps the item at position of the gallery page that shows now. */
    protected void tapItem(GalleryGeneralActivity gallery, int position) {
        show(gallery, position);
        grid(gallery).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowIdle();
    }

    /** Scrolls the page that shows now to the item at position. */
    protected void show(GalleryGeneralActivity gallery, int position) {
        grid(gallery).scrollToPosition(position);
        waitFor("item " + position, () -> draw(gallery) && grid(gallery) != null
                && grid(gallery).findViewHolderForAdapterPosition(position) != null);
    }

    /** The number badge of the photo at position, "cover", or "" when it shows none. */
    protected String badge(GalleryGeneralActivity gallery, int position) {
        show(gallery, position);
        View item = grid(gallery).findViewHolderForAdapterPosition(position).itemView;
        if (item.findViewById(R.id.cover_view).getVisibility() == View.VISIBLE) {
            return "cover";
        }
        if (item.findViewById(R.id.selectedView).getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((TextView) item.findViewById(R.id.textView)).getText().toString();
    }

    /** Theme Love, size A4 ($39), album Camera, as a "we do it for you" order starts. */
    protected GalleryGeneralActivity chooseThemeSizeAndAlbum() {
        GalleryGeneralActivity gallery = openGallery(R.id.buttonWeDoItForYou);
        assertTrue(PicsatiSharedClass.getInstance().weDoItForYou);
        assertEquals(9, grid(gallery).getAdapter().getItemCount());
        tapItem(gallery, 1);
        next(gallery);
        assertEquals(4, grid(gallery).getAdapter().getItemCount());
        tapItem(gallery, 2);
        next(gallery);
        assertEquals("Our designers will contact you once your album is ready", toast());
        tapItem(gallery, 0);
        return gallery;
    }

    /** Answers the open alert with its positive or negative button. */
    protected static void answerAlert(String expectedTitle, boolean ok) {
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(expectedTitle, ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        alert.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowIdle();
    }

    /** A logged-in "we do it for you" order of one photo, up to its order details screen. */
    protected ActivityController<OrderDetailsActivity> orderDetails() {
        logInKnownUser();
        GalleryGeneralActivity gallery = chooseThemeSizeAndAlbum();
        tapItem(gallery, 4);
        next(gallery);
        answerAlert("Minimum 15 photos recommended", true);
        next(gallery);
        waitFor("the album", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        return followController(gallery, OrderDetailsActivity.class);
    }

    protected void next(GalleryGeneralActivity gallery) {
        assertTrue(gallery.findViewById(R.id.nextButtonContainer).getVisibility() == View.VISIBLE);
        gallery.findViewById(R.id.fab).performClick();
        shadowIdle();
    }

    protected static int unuploaded(android.content.Context context) {
        return DBHelper.getInstance(context).getAllUnuploadedPhotos().size();
    }

    protected static boolean shouldUpload(android.content.Context context) {
        return "1".equals(context.getSharedPreferences("LOGIN_PREF_KEY", 0).getString("shouldUploadPhotos", "0"))
                && PicsatiSharedClass.getInstance() != null;
    }
}
