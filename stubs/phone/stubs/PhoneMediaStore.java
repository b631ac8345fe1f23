/*
 * Stand-in for the phone's part of the host: the MediaStore images provider, serving a folder
 * whose subfolders are albums of photo files, the photos themselves made as small JPEG files,
 * and the storage permission grant. The start and the tests install it under Robolectric.
 */
package stubs;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class PhoneMediaStore extends ContentProvider {

    private static File root;

    /** Registers the provider over the albums under folder and grants the storage permissions. */
    public static void install(Application application, File folder) {
        root = folder;
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes count photos of distinct colours in the album folder and returns their paths. */
    public static List<String> makePhotos(File folder, String album, int count) throws IOException {
        File dir = new File(folder, album);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((album.hashCode() % 7) / 7f + i / (float) (count + 1), 0.6f, 0.9f));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillOval(50, 30, 60, 60);
            g.dispose();
            File file = new File(dir, String.format("IMG_%03d.jpg", i + 1));
            ImageIO.write(image, "jpg", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static List<File> photos() {
        List<File> photos = new ArrayList<>();
        File[] albums = root == null ? null : root.listFiles(File::isDirectory);
        if (albums == null) {
            return photos;
        }
        Arrays.sort(albums);
        for (File album : albums) {
            File[] files = album.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));
            if (files != null) {
                Arrays.sort(files);
                photos.addAll(Arrays.asList(files));
            }
        }
        return photos;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI, selection, its arguments and sortOrder are all ignored here, so every photo
        // comes back in album-then-file-name order. The platform MediaStore, by contrast, filters
        // and sorts by them.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> photos = photos();
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                        row[c] = photo.getParentFile().getName();
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[c] = photo.getAbsolutePath();
                        break;
                    case MediaStore.Images.Media.DATE_ADDED:
                        row[c] = photo.lastModified() / 1000;
                        break;
                    default:
                        row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> photos = photos();
        // The mode is ignored and the file always opens read-only, where the platform provider can
        // open an item for writing.
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= photos.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(photos.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The content URI of the photo at path, as a picker hands it back. */
    public static Uri uriOf(String path) {
        List<File> photos = photos();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getAbsolutePath().equals(path)) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null comes back, where the platform MediaStore inserts a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
