package com.torlevel.picsati;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the stand-ins, each test from a clean app
 * state with photos in two phone albums.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public abstract class ScreenTest {

    protected StubServer server;
    protected File photos;

    @Before
    public void setUpHost() throws Exception {
        photos = Host.setUp(cameraPhotos(), 4);
        server = Host.server();
    }

    protected int cameraPhotos() {
        return 6;
    }

    protected static void waitFor(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Host.idleUntil(done));
    }

    /** Runs the main looper and background work for about millis. */
    protected static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        Host.idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Saves the stand-in's known user as the app does after a login. */
    protected static void logInKnownUser() {
        UserInfo user = new UserInfo();
        user.userId = "1";
        user.email = "test@example.com";
        user.firstName = "Test";
        user.lastName = "User";
        user.mobile = "70123456";
        PicsatiSharedClass.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    /** Starts the activity that from asked for last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followController(from, expected).get();
    }

    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window once, as the screen would; always true. */
    protected static boolean draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** All the text that the visible views under view show, one line each. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
