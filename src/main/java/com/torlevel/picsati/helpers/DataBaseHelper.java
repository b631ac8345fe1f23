/*
 * Opens the local SQLite cart database at version 1 through SQLiteOpenHelper, which runs onCreate
 * only when the file does not exist yet, so every table is made in one go on first open. Both
 * public open methods just ask for a writable database. Table names come from DBQuery constants.
 */
package com.torlevel.picsati.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Creates and opens the cart database that DBQuery reads and writes: a Cart row per item, its
 * option records, and the product, variant, image and text box rows copied when it was added.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PicsatiCart.db";
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CartId autoincrements; Bought defaults to 0 and Quantity to 1, so an insert that omits
        // them stores an unbought single item.
        db.execSQL("create table " + DBQuery.DB_TABLE_Cart + " (CartId integer primary key autoincrement,"
                + " ProductId integer, CategoryId text, VariantId integer, Bought integer default 0, Quantity integer default 1)");
        db.execSQL("create table " + DBQuery.DB_TABLE_OptionRecord + " (OptionRecordId integer primary key autoincrement,"
                + " CartId integer, TextHint text, Text text, ImageHint text, Image text)");
        // No primary key: the same product id can sit in several rows with different cart_id
        // values.
        db.execSQL("create table " + DBQuery.DB_TABLE_Product + " (id integer, cart_id integer, name text, min_price text,"
                + " min_price_text text, thumbnail text, description text, category_id text)");
        // id is the primary key here, so each variant id can have only one row.
        db.execSQL("create table " + DBQuery.DB_TABLE_ProductVariant + " (id integer primary key, name text, description text,"
                + " product_id text, price real, price_text text, button text, serial text)");
        // These unique pairs keep one row per product and image; the same pair cannot be stored
        // twice.
        db.execSQL("create table " + DBQuery.DB_TABLE_ProductImage + " (product_id integer, image text, unique (product_id, image))");
        db.execSQL("create table " + DBQuery.DB_TABLE_ProductVariantImage + " (id integer, image text, unique (id, image))");
        db.execSQL("create table " + DBQuery.DB_TABLE_ProductVariantTextBox + " (id integer, textbox text, unique (id, textbox))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the tables when the database file does not exist yet.
     */
    public void createDataBase() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public void openDataBase() throws SQLException {
        getWritableDatabase();
    }
}
