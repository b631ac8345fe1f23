/*
 * The host's part of running the app under Robolectric, shared by the start and the tests: the
 * stand-in servers on loopback with the app's two base-URL settings pointed at them, the phone
 * stand-in with photos in two albums, a clean app state, and waiting while requests run.
 */
package stubs;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.android.volley.RequestQueue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    private static StubServer server;

    /** Starts the servers once per run and points the app's settings at them. */
    public static StubServer server() throws IOException {
        if (server == null) {
            // Nothing but loopback: any other host goes to a closed local port.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
            server = new StubServer(new File("stubs/data")).start();
            System.setProperty("picsati.catalogBaseURL", server.catalogBaseURL());
            System.setProperty("picsati.shopBaseURL", server.shopBaseURL());
        }
        return server;
    }

    /**
     * Clears what the app keeps between screens in static singletons (a new app start) and sets
     * up the phone with photos in the albums "Camera" and "Holidays". Returns the photos folder.
     */
    public static File setUp(int cameraPhotos, int holidayPhotos) throws Exception {
        server();
        reset("com.torlevel.picsati.helpers.PicsatiSharedClass");
        reset("com.torlevel.picsati.helpers.DBQuery");
        reset("com.torlevel.picsati.helpers.DBHelper");
        stopRequestQueue();
        File photos = Files.createTempDirectory("picsati-phone").toFile();
        PhoneMediaStore.makePhotos(photos, "Camera", cameraPhotos);
        PhoneMediaStore.makePhotos(photos, "Holidays", holidayPhotos);
        PhoneMediaStore.install(RuntimeEnvironment.getApplication(), photos);
        // Loads the native graphics on this (the main) thread before any background decode.
        BitmapFactory.decodeFile(new File(photos, "Camera/IMG_001.jpg").getPath());
        return photos;
    }

    private static void reset(String className) throws Exception {
        Field instance = Class.forName(className).getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Stops the app's request queue, which belongs to the app that ran before. */
    private static void stopRequestQueue() throws Exception {
        Field queue = Class.forName("com.torlevel.picsati.helpers.Requester").getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
    }

    /** Runs the main looper and its clock, letting background work go on, until done is true or 20 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
