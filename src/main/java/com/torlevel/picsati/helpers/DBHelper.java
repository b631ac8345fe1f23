/*
 * Keeps one SQLite table of phone photos queued for upload, created on first open and rebuilt from
 * scratch when the schema version rises. Callers share one helper through getInstance, add a row
 * per photo with insertPhoto (uploaded flag "0"), later rewrite a row by id with updatePhoto, and
 * read rows back as path lists or PhonePhoto objects. Every column except the id is text, so
 * numbers such as index and total are stored as strings and parsed back with Integer.parseInt on
 * read.
 */
package com.torlevel.picsati.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlevel.picsati.models.PhonePhoto;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PicsatiDB.db";
    public static final String PHOTO_TABLE_NAME = "picsatiphoto";
    public static final String PHOTO_COLUMN_ID = "photoID";
    public static final String PHOTO_COLUMN_PATH = "path";
    public static final String PHOTO_COLUMN_PICSATI_ALBUM_ID = "picsatialbumid";
    public static final String PHOTO_COLUMN_PHONE_ALBUM_NAME = "phonealbumname";
    public static final String PHOTO_COLUMN_UPLOADED = "uploaded";
    public static final String PHOTO_COLUMN_UPLOADED_IMAGE_NAME = "imagename";
    public static final String PHOTO_COLUMN_TOTAL_PHOTOS = "totalPhotos";
    public static final String PHOTO_COLUMN_INDEX = "photoIndex";
    public static final String PHOTO_COLUMN_IS_WDFY = "isWDFY";

    private HashMap hashMap;

    /**
     * Lazily created shared helper; the context from the first getInstance call is the one kept,
     * and later contexts are ignored.
     */
    private static DBHelper instance;

    public DBHelper(Context context)
    {
        // Schema version 1; raising it makes Android call onUpgrade, which discards all stored
        // rows.
        super(context, DATABASE_NAME , null, 1);
    }

    public static DBHelper getInstance(Context context){
        if(instance == null){
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // photoID is an integer primary key, so SQLite fills it with the rowid when insertPhoto
        // leaves it unset; the photoID and path names are literals here and must stay equal to
        // PHOTO_COLUMN_ID and PHOTO_COLUMN_PATH.
        db.execSQL(
                "create table " +PHOTO_TABLE_NAME+
                        " (photoID integer primary key, path text, " +
                        PHOTO_COLUMN_INDEX+" text, " +
                        PHOTO_COLUMN_TOTAL_PHOTOS+" text, "+
                        PHOTO_COLUMN_PICSATI_ALBUM_ID+" text, "+
                        PHOTO_COLUMN_PHONE_ALBUM_NAME+" text, " +
                        PHOTO_COLUMN_IS_WDFY+" text, " +
                        PHOTO_COLUMN_UPLOADED+" text, " +
                        PHOTO_COLUMN_UPLOADED_IMAGE_NAME+" text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table and every queued photo are dropped, then onCreate makes an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS "+PHOTO_TABLE_NAME);
        onCreate(db);
    }

    public int insertPhoto (PhonePhoto photo, boolean isWDFY) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PHOTO_COLUMN_PATH, photo.getPhotoUri());
        contentValues.put(PHOTO_COLUMN_PHONE_ALBUM_NAME, photo.getAlbumName());
        // Album id and uploaded image name stay null until updatePhoto sets them; uploaded starts
        // at "0" so the new row shows up in both un-uploaded queries.
        contentValues.put(PHOTO_COLUMN_IS_WDFY, isWDFY ? "1" : "0");
        contentValues.put(PHOTO_COLUMN_UPLOADED, "0");
        // Numbers become strings here, e.g. index 5 is stored as "5" and read back as 5 by
        // getAllPhotos.
        contentValues.put(PHOTO_COLUMN_INDEX, photo.getPhotoIndex() + "");
        contentValues.put(PHOTO_COLUMN_TOTAL_PHOTOS, photo.getTotalPhotos() + "");

        // db.insert returns the new row's photoID, or -1 if the insert failed, narrowed to int.
        return (int) db.insert(PHOTO_TABLE_NAME, "", contentValues);
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is joined straight into the SQL; the caller gets an open cursor and must close
        // it.
        Cursor res =  db.rawQuery( "select * from "+PHOTO_TABLE_NAME+" where "+PHOTO_COLUMN_ID+"="+id+"", null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, PHOTO_TABLE_NAME);
        return numRows;
    }

    /**
     * Overwrites path, album id, uploaded flag and name of the row whose photoID equals id; index,
     * total, album name and isWDFY keep their values.
     */
    public boolean updatePhoto (Integer id, String path, String albumId, String uploaded, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PHOTO_COLUMN_PATH, path);
        contentValues.put(PHOTO_COLUMN_PICSATI_ALBUM_ID, albumId);
        contentValues.put(PHOTO_COLUMN_UPLOADED, uploaded);
        contentValues.put(PHOTO_COLUMN_UPLOADED_IMAGE_NAME, name);
        db.update(PHOTO_TABLE_NAME, contentValues, PHOTO_COLUMN_ID+" = ? ", new String[] { Integer.toString(id) } );
        // Returns true whatever db.update reports, including when no row has that id.
        return true;
    }

    public Integer deletePhoto (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PHOTO_TABLE_NAME, PHOTO_COLUMN_ID+" = ? ", new String[] { Integer.toString(id) });
    }

    public Integer deleteAllPhotos () {
        SQLiteDatabase db = this.getWritableDatabase();
        // An empty where clause matches every row, so this clears the table and returns how many
        // rows were removed.
        return db.delete(PHOTO_TABLE_NAME, "", null);
    }

    public ArrayList<String> getAllPhotosPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+PHOTO_TABLE_NAME, null );
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while(res.isAfterLast() == false){

            paths.add(res.getString(res.getColumnIndex(PHOTO_COLUMN_PATH)));
            res.moveToNext();
        }
        res.close();
        return paths;
    }

    public ArrayList<PhonePhoto> getAllPhotos() {
        ArrayList<PhonePhoto> photos = new ArrayList<PhonePhoto>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+PHOTO_TABLE_NAME, null );
        res.moveToFirst();

        while(res.isAfterLast() == false){


            PhonePhoto photo = new PhonePhoto();
            // photoID comes back as a string and is parsed; a null or non-numeric index or total
            // on the lines below throws NumberFormatException and ends the whole read.
            photo.setPhotoID(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_ID))));
            photo.setPhotoUri(res.getString((res.getColumnIndex(PHOTO_COLUMN_PATH))));
            photo.setAlbumName(res.getString((res.getColumnIndex(PHOTO_COLUMN_PHONE_ALBUM_NAME))));
            photo.setAlbumId(res.getString((res.getColumnIndex(PHOTO_COLUMN_PICSATI_ALBUM_ID))));
            photo.setUploaded(res.getString((res.getColumnIndex(PHOTO_COLUMN_UPLOADED))));
            photo.setUploadedName(res.getString((res.getColumnIndex(PHOTO_COLUMN_UPLOADED_IMAGE_NAME))));

            photo.setPhotoIndex(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_INDEX))));
            photo.setTotalPhotos(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_TOTAL_PHOTOS))));


            photos.add(photo);
            res.moveToNext();
        }
        res.close();
        return photos;
    }

    public ArrayList<PhonePhoto> getAllUnuploadedPhotos() {
        ArrayList<PhonePhoto> photos = new ArrayList<PhonePhoto>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The column has text affinity, so the literal 0 is compared as '0': rows still holding
        // the "0" written by insertPhoto match, and any other uploaded value set through
        // updatePhoto drops them from this list.
        Cursor res =  db.rawQuery( "select * from "+PHOTO_TABLE_NAME +" where "+ PHOTO_COLUMN_UPLOADED +" = 0", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){


            PhonePhoto photo = new PhonePhoto();
            photo.setPhotoID(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_ID))));
            photo.setPhotoUri(res.getString((res.getColumnIndex(PHOTO_COLUMN_PATH))));
            photo.setAlbumName(res.getString((res.getColumnIndex(PHOTO_COLUMN_PHONE_ALBUM_NAME))));
            photo.setAlbumId(res.getString((res.getColumnIndex(PHOTO_COLUMN_PICSATI_ALBUM_ID))));
            photo.setUploaded(res.getString((res.getColumnIndex(PHOTO_COLUMN_UPLOADED))));
            photo.setUploadedName(res.getString((res.getColumnIndex(PHOTO_COLUMN_UPLOADED_IMAGE_NAME))));

            photo.setPhotoIndex(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_INDEX))));
            photo.setTotalPhotos(Integer.parseInt(res.getString(res.getColumnIndex(PHOTO_COLUMN_TOTAL_PHOTOS))));


            photos.add(photo);
            res.moveToNext();
        }
        res.close();
        return photos;
    }

    public ArrayList<String> getAllUnUploadedPhotosPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Same filter as getAllUnuploadedPhotos, but only the path column is collected, in the
        // order the cursor returns rows.
        Cursor res =  db.rawQuery( "select * from "+PHOTO_TABLE_NAME +" where "+ PHOTO_COLUMN_UPLOADED +" = 0", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){

            paths.add(res.getString(res.getColumnIndex(PHOTO_COLUMN_PATH)));
            res.moveToNext();
        }
        res.close();
        return paths;
    }



}
