/*
 * Drives MainActivity's side menu under Robolectric the way a user would. openMenu builds a fully
 * set-up activity, clicks the toolbar menu button and keeps the menu ListView. tap picks a row by
 * its item name, and shown reads the fragment now in the main content container. All three share
 * the activity and menu fields, so openMenu must run first in any test that taps or reads the
 * shown fragment. The tests cover the logged-in and guest menus, where each row leads, the contact
 * screen's mail and call intents, the photo books banners and the home loader overlay.
 */
package com.torlevel.picsati.activities;

import android.Manifest;
import android.content.Intent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.torlevel.picsati.R;
import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.fragments.ContactUsFragment;
import com.torlevel.picsati.fragments.MainFragment;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.PicsatiMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends ScreenTest {

    /**
     * Set by openMenu, or directly in loaderShowsWhileTheHomeLoads; null until one of them runs.
     */
    private MainActivity activity;
    private ListView menu;

    private void openMenu() {
        // setup() runs create, start, resume and visible, so the toolbar button exists before it
        // is clicked below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.toolbar_menu_button).performClick();
        menu = activity.findViewById(R.id.menu_list);
    }

    /**
     * Scans the adapter in order and clicks the first row whose name equals row; row.equals(name)
     * turns a null name into a miss rather than a NullPointerException.
     */
    private void tap(String row) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (row.equals(((PicsatiMenuItem) menu.getAdapter().getItem(i)).name)) {
                shadowOf(menu).performItemClick(i);
                // Runs what the click posted, such as fragment transactions and activity starts,
                // so the caller's assertions see their result.
                Robolectric.flushForegroundThreadScheduler();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test with the row's name when no row matches.
        throw new AssertionError(row + " is not in the menu");
    }

    /**
     * Null when nothing has been added to the main content container.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void menuGreetsTheUserAndReachesEachEntry() {
        logInKnownUser();
        openMenu();
        // The drawer slides in as it is drawn.
        waitFor("the menu to open", () -> draw(activity) && activity.drawerLayout.isDrawerOpen(menu));
        // The text lists the greeting row and then the five entries, each followed by a newline,
        // in adapter order.
        assertEquals("Welcome, Test User\nHome\nAlbums & Photo Books\nCart\nContact us\nLogout\n", text(menu));

        tap("Albums & Photo Books");
        assertTrue(shown() instanceof MainFragment);
        tap("Home");
        assertFalse(shown() instanceof MainFragment);
        tap("Cart");
        // Cart starts an activity instead of swapping a fragment; getNextStartedActivity also
        // removes it from the shadow's queue.
        assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap("Contact us");
        assertTrue(shown() instanceof ContactUsFragment);

        tap("Logout");
        assertFalse(PicsatiSharedClass.getInstance().isLoggedIn(activity));
        // The menu is opened and drawn again so its rows reflect the logout: the greeting becomes
        // Guest and the last row turns into Login.
        activity.showMenu();
        waitFor("the menu to open", () -> draw(activity) && activity.drawerLayout.isDrawerOpen(menu));
        assertEquals("Welcome, Guest\nHome\nAlbums & Photo Books\nCart\nContact us\nLogin\n", text(menu));
        tap("Login");
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactUsMailsAndCallsOnceCallingIsAllowed() {
        openMenu();
        tap("Contact us");

        activity.findViewById(R.id.contactus_email_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@support.example", mail.getDataString());

        activity.findViewById(R.id.call_text_leb).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PicsatiConstants.MY_PERMISSIONS_REQUEST_CALL_PHONE, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The permission request is recorded as a started activity; taking it off the queue here
        // lets the next getNextStartedActivity return the call intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // 0 is PackageManager.PERMISSION_GRANTED, matching the grant made on the line before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:"));
    }

    @Test
    public void photoBooksBannersScrollByThemselvesAndCreateAlbumIsComingSoon() {
        // Debug mode plus APP_EVENTS logging make the SDK write app events to the log that
        // ShadowLog captures below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        openMenu();
        tap("Albums & Photo Books");

        // The photo books screen logs its event to the Facebook logger that BaseActivity set.
        assertNotNull(PicsatiSharedClass.getInstance().logger);
        waitFor("the screen's event", () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("PhotoBooks Screen")));

        HorizontalScrollView banners = activity.findViewById(R.id.bannersScrollView);
        // The banners move on a timer, so the test waits for the first step instead of reading the
        // scroll position at once.
        waitFor("the banners to move", () -> banners.getScrollX() > 0);
        // The timer steps one screen width at a time, so each stop shows one whole banner.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ((android.view.ViewGroup) banners.getChildAt(0)).getChildAt(0).getWidth());

        activity.findViewById(R.id.buttonCreateAlbum).performClick();
        assertEquals("Coming soon!", toast());

        // Once the screen is left, its banners stop.
        tap("Home");
        // The first second lets any scroll already under way settle; after four more seconds the
        // position must not have changed.
        idleFor(1000);
        int stoppedAt = banners.getScrollX();
        idleFor(4000);
        assertEquals(stoppedAt, banners.getScrollX());
    }

    @Test
    public void loaderShowsWhileTheHomeLoads() {
        // Stops after start so the overlay can be checked before the activity resumes and the home
        // list loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.loader_overlay));
        controller.resume().visible();
        ListView list = activity.findViewById(R.id.listView);
        waitFor("the home list", () -> list.getAdapter().getCount() > 0);
        assertNull(activity.findViewById(R.id.loader_overlay));
        // A second hideLoader after the overlay is gone must leave it absent rather than fail.
        activity.hideLoader();
        assertNull(activity.findViewById(R.id.loader_overlay));
    }
}
