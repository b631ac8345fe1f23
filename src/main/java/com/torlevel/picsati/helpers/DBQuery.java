/*
 * Stores shopping-cart items and copies of their products in a local SQLite database, and reads
 * them back as model objects. One shared instance from getInstance opens the database when it is
 * created, and every method then works through its db handle. Writing a cart item fans out into
 * rows keyed by the new CartId (option records and the Product row) and by product or variant id
 * (images, variants and text boxes). Reading reverses that path: getAllCartItems loads options,
 * product and selected variant for each item, and option-record images are compressed off the main
 * thread and attached after the read returns.
 */
package com.torlevel.picsati.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.CartOptionRecord;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.ProductVariant;

import java.io.IOException;
import java.util.ArrayList;

public class DBQuery {



    /**
     * Exposes the shared handle, which is null if opening never succeeded. closeDB closes this
     * same object without clearing the field.
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Table names used by every query and insert; column names appear only as literals inside the
     * methods below.
     */
    public static final String DB_TABLE_Cart                    = "Cart";
    public static final String DB_TABLE_OptionRecord            = "OptionRecord";
    public static final String DB_TABLE_Product                 = "Product";
    public static final String DB_TABLE_ProductVariant          = "ProductVariant";
    public static final String DB_TABLE_ProductImage            = "ProductImage";
    public static final String DB_TABLE_ProductVariantImage     = "ProductVariantImage";
    public static final String DB_TABLE_ProductVariantTextBox   = "ProductVariantTextBox";


    /**
     * Creates the single instance on the first call, using that call's context; later calls return
     * it and ignore their context argument.
     */
    public static DBQuery getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBQuery(context);
        }

        return instance;
    }

    protected Context mContext;

    protected static DBQuery instance;
    protected  DataBaseHelper dbHelper;
    protected SQLiteDatabase db;

    /**
     * Opens the database at once, so callers can use db right after getInstance. An exception here
     * leaves dbHelper null.
     */
    protected DBQuery(Context context) {
        try {
            dbHelper = new DataBaseHelper(context);
            mContext = context;
            openDB();
        } catch (Exception e) {
            dbHelper = null;
        }
    }



    /**
     * Asks the helper to create the database file and returns this for chaining.
     */
    public DBQuery createDatabase() throws SQLException {
        try {
            dbHelper.createDataBase();
        } catch (IOException mIOException) {
        }
        return this;
    }

    public void open() throws SQLException {
        openDB();
    }

    /**
     * Reuses a handle that is already open; otherwise the helper opens the database and its
     * readable handle is taken. The insert, update and delete methods write through that same
     * handle. A SQLException while opening leaves db as it was.
     */
    public DBQuery openDB() throws SQLException {
        if ((db != null) && db.isOpen()) {
            return this;
        }

        try {
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
        }

        return this;
    }

    /**
     * Closes through the helper only when a handle is open. Because db is not cleared, a later
     * openDB sees it closed and opens again.
     */
    public void closeDB()
    {
        if ((db != null) && db.isOpen())
        {
            dbHelper.close();
        }
    }




    /**
     * Adds a new unbought cart row with quantity 1, then writes its option records and its product
     * under the new CartId. insert returns the new rowid, or -1 on failure, and that value is
     * stored in item and copied into each option record before they are written.
     */
    public int insertCart(CartItem item)
    {
        ContentValues args = new ContentValues();
        args.put("ProductId"              , item.ProductId);
        args.put("CategoryId"            , item.CategoryId);
        args.put("VariantId"            , item.VariantId);


        args.put("Bought"        , 0);
        args.put("Quantity"        , 1);



        item.CartId = (int) db.insert(DB_TABLE_Cart, null, args);

        // A null list writes no child rows, and so does an empty one.
        if (item.optionRecords != null)
        {
            for (CartOptionRecord optionRecord:
                 item.optionRecords) {
                optionRecord.CartId = item.CartId;
                insertCartOptionRecord(optionRecord);
            }
        }

        if (item.product != null)
        {
            insertProduct(item.CartId,item.product);
        }

        return item.CartId;
    }

    /**
     * Writes one option row; the caller must set CartId first. The new rowid is stored in
     * OptionRecordId and returned.
     */
    public int insertCartOptionRecord(CartOptionRecord optionRecord)
    {
        ContentValues args = new ContentValues();
        args.put("CartId"               , optionRecord.CartId);
        args.put("TextHint"             , optionRecord.TextHint);
        args.put("Text"                 , optionRecord.Text);
        args.put("ImageHint"            , optionRecord.ImageHint);
        args.put("Image"                , optionRecord.Image);

        optionRecord.OptionRecordId  = (int) db.insert(DB_TABLE_OptionRecord, null, args);

        return optionRecord.OptionRecordId;
    }


    /**
     * Returns false and writes nothing for a null item or a CartId of zero or less. Otherwise it
     * overwrites the cart row's fields, including Quantity and Bought, then replaces all option
     * records. The stored product is left as it is.
     */
    public boolean updateCartItem(CartItem item)
    {

        if (item == null || item.CartId <= 0)
        {
            return false;
        }
        ContentValues args = new ContentValues();
        args.put("ProductId"            , item.ProductId);
        args.put("CategoryId"            , item.CategoryId);
        args.put("VariantId"            , item.VariantId);


        args.put("Quantity"        , item.Quantity);
        args.put("Bought"        , item.Bought ? 1 : 0);



        db.update(DB_TABLE_Cart , args , "CartId = ? " ,new String[] {Integer.toString(item.CartId)});


        // Deleting before re-inserting means records dropped from the list do not linger, and kept
        // ones are not duplicated; each re-inserted record gets a new OptionRecordId.
        deleteOptionsForCartId(item.CartId);

        if (item.optionRecords != null)
        {
            for (CartOptionRecord optionRecord:
                    item.optionRecords) {
                optionRecord.CartId = item.CartId;
                insertCartOptionRecord(optionRecord);
            }
        }

        return true;
    }

    /**
     * Sets only Quantity. It returns true whether or not a row matched cartId, and quantity is not
     * range-checked.
     */
    public boolean updateCartItemQuantity(int cartId , int quantity)
    {

        ContentValues args = new ContentValues();
        args.put("Quantity"            , quantity);



        db.update(DB_TABLE_Cart , args , "CartId = ? " ,new String[] {Integer.toString(cartId)});



        return true;
    }

    /**
     * Stores bought as 1 and not bought as 0. getAllCartItems and getCartCount both filter on
     * Bought = 0, so bought rows drop out of both.
     */
    public boolean updateCartBought(int cartId , boolean bought)
    {

        ContentValues args = new ContentValues();
        args.put("Bought"        , bought ? 1 : 0);



        db.update(DB_TABLE_Cart , args , "CartId = ? " ,new String[] {Integer.toString(cartId)});



        return true;
    }

    /**
     * Removes every option record of the cart item. The id is an int, so it enters the SQL as a
     * plain number.
     */
    public void deleteOptionsForCartId(int id)
    {
        db.execSQL("delete from " + DB_TABLE_OptionRecord + " where CartId = " + id);
    }

    /**
     * Removes children before the cart row: option records first, then the Product row for this
     * cart id, then the Cart row itself.
     */
    public void deleteCartItem(int id)
    {
        deleteOptionsForCartId(id);
        deleteProduct(id);
        db.execSQL("delete from " + DB_TABLE_Cart + " where CartId = " + id);
    }

    /**
     * Deletes the Product row linked by cart_id, after first removing the item's option records.
     */
    public void deleteProduct(int cartId)
    {
        deleteOptionsForCartId(cartId);
        db.execSQL("delete from " + DB_TABLE_Product + " where cart_id = " + cartId);
    }


    /**
     * Empties the option table and then the cart table, for all items whether bought or not.
     */
    public void clearCart()
    {
        db.execSQL("delete from " + DB_TABLE_OptionRecord);
        db.execSQL("delete from " + DB_TABLE_Cart);
    }

    /**
     * Returns only unbought items that have their product, newest first (highest CartId). Related
     * rows are loaded after the cursor loop, with separate queries per item for options, product
     * and selected variant.
     */
    public ArrayList<CartItem> getAllCartItems()
    {
        ArrayList<CartItem> cartItems = new ArrayList<>();


        String sql = "select * from " + DB_TABLE_Cart + " where Bought = 0 order by CartId desc";

        Cursor cursor = db.rawQuery(sql , null);

        // On an empty result moveToFirst fails and isAfterLast is true, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            CartItem cartItem = new CartItem();
            cartItem.CartId = cursor.getInt(cursor.getColumnIndex("CartId"));
            cartItem.Quantity = cursor.getInt(cursor.getColumnIndex("Quantity"));
            // The write methods store Bought as 0 or 1; it is read back here as a string.
            cartItem.Bought = Utils.parseBoolean(cursor.getString(cursor.getColumnIndex("Bought")));
            cartItem.ProductId = cursor.getInt(cursor.getColumnIndex("ProductId"));
            cartItem.CategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
            cartItem.VariantId = cursor.getInt(cursor.getColumnIndex("VariantId"));

            cartItems.add(cartItem);

            cursor.moveToNext();
        }
        cursor.close();

        // Iterates over a copy because items without a product are removed from cartItems inside
        // the loop. Removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (CartItem item : new ArrayList<>(cartItems)) {
            item.optionRecords = getOptionRecordsForCartId(item.CartId);
            item.product = getProduct(item.CartId);

            // An item stored without its product can be neither shown nor priced, so it is left out.
            if (item.product == null) {
                cartItems.remove(item);
                continue;
            }
            // Looks VariantId up across the whole variant table; an id with no row leaves
            // selectedVariant null.
            item.product.selectedVariant = getVariant(item.VariantId);
        }

        return cartItems;
    }

    /**
     * Returns the first variant row with this id, or null when there is none. Unlike
     * getVariantsForProductId, it does not load images or text boxes.
     */
    public ProductVariant getVariant(int id)
    {
        String sql = "select * from " + DB_TABLE_ProductVariant + " where id = " + id;

        Cursor cursor = db.rawQuery(sql , null);

        ProductVariant variant = null;

        if (cursor.moveToFirst()) {
            variant = new ProductVariant();

            variant.id = cursor.getInt(cursor.getColumnIndex("id"));
            variant.name = cursor.getString(cursor.getColumnIndex("name"));
            variant.description = cursor.getString(cursor.getColumnIndex("description"));
            variant.product_id = cursor.getString(cursor.getColumnIndex("product_id"));

            variant.price = cursor.getDouble(cursor.getColumnIndex("price"));
            variant.price_text = cursor.getString(cursor.getColumnIndex("price_text"));
            variant.button = cursor.getString(cursor.getColumnIndex("button"));
            variant.serial = cursor.getString(cursor.getColumnIndex("serial"));

        }
        cursor.close();

        return  variant;
    }
    
    /**
     * Builds one record per option row of the cart item. Image is not copied from the stored path.
     * Instead, each non-null path starts a compression task that later sets Image to Base64 text
     * on the main thread, so returned records have Image null until their task finishes.
     */
    public ArrayList<CartOptionRecord> getOptionRecordsForCartId(int cartId)
    {
        ArrayList<CartOptionRecord> records = new ArrayList<>();

        String sql = "select * from " + DB_TABLE_OptionRecord + " where CartId = " + cartId;

        Cursor cursor = db.rawQuery(sql , null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            final CartOptionRecord optionRecord = new CartOptionRecord();
            optionRecord.OptionRecordId = cursor.getInt(cursor.getColumnIndex("OptionRecordId"));
            optionRecord.CartId = cursor.getInt(cursor.getColumnIndex("CartId"));
            optionRecord.TextHint = cursor.getString(cursor.getColumnIndex("TextHint"));
            optionRecord.Text = cursor.getString(cursor.getColumnIndex("Text"));
            optionRecord.ImageHint = cursor.getString(cursor.getColumnIndex("ImageHint"));
            String imagePath = cursor.getString(cursor.getColumnIndex("Image"));

            if (imagePath != null)
            {

                // compress the stored image in the background and replace the path with its Base64 form
                new ImageCompressionAsyncTask(mContext) {

                    @Override
                    protected void onPostExecute(byte[] result) {
                        // A picture that is gone gives no bytes, and Image stays unset.
                        if (result == null) {
                            return;
                        }
                        Log.d("DevLog" , "imageInByte.length = " +  result.length);


                        // Base64.DEFAULT inserts line breaks into long output.
                        String base64String = Base64.encodeToString(result, Base64.DEFAULT);
                        optionRecord.Image = base64String;
                    }
                }.execute(imagePath);



            }




            records.add(optionRecord);
            cursor.moveToNext();
        }
        cursor.close();





        return records;
    }


    /**
     * Writes the Product row linked to the cart item by cart_id, then its images under product.id,
     * then each variant with its own images and text boxes. Insert results are not checked, and
     * the method always returns true.
     */
    public boolean insertProduct(int cartId , Product product)
    {
        ContentValues args = new ContentValues();
        args.put("id"                   , product.id);
        args.put("cart_id"              , cartId);
        args.put("name"                 , product.name);
        args.put("min_price"            , product.min_price);
        args.put("min_price_text"       , product.min_price_text);
        args.put("thumbnail"            , product.thumbnail);
        args.put("description"          , product.description);
        args.put("category_id"          , product.category_id);



        db.insert(DB_TABLE_Product, null, args);

        if (product.images != null) {
            for (String image : product.images
            ) {

                insertProductImage(product.id , image);
            }
        }
        if (product.variants != null) {

            for (ProductVariant variant :
                    product.variants) {
                // Each variant is written with its own product_id field rather than product.id, so
                // reading variants back by product id depends on the two matching.
                insertProductVariant(variant);
            }
        }



        return true;
    }

    /**
     * Writes the variant row, then its images and text boxes, each stored with the variant id in
     * an id column. Always returns true.
     */
    public boolean insertProductVariant(ProductVariant variant)
    {
        ContentValues args = new ContentValues();
        args.put("id"               , variant.id);
        args.put("name"             , variant.name);
        args.put("description"      , variant.description);
        args.put("product_id"       , variant.product_id);
        args.put("price"            , variant.price);
        args.put("price_text"       , variant.price_text);
        args.put("button"           , variant.button);
        args.put("serial"           , variant.serial);



        db.insert(DB_TABLE_ProductVariant, null, args);

        if (variant.images != null)
        {
            for (String image :
                    variant.images) {
                insertProductVariantImage(variant.id , image);
            }
        }
        if (variant.textboxes != null)
        {
            for (String textBox :
                    variant.textboxes) {
                insertProductVariantTextBox(variant.id , textBox);
            }
        }



        return true;
    }

    /**
     * This writer and the two below ignore the insert result and always return true.
     */
    public boolean insertProductImage(int prodId, String image)
    {
        ContentValues args = new ContentValues();
        args.put("product_id"       , prodId);
        args.put("image"             , image);

        db.insert(DB_TABLE_ProductImage, null, args);
        return true;
    }

    public boolean insertProductVariantImage(int id ,String image)
    {
        ContentValues args = new ContentValues();
        args.put("id"          , id);
        args.put("image"         , image);

        db.insert(DB_TABLE_ProductVariantImage, null, args);
        return true;
    }

    public boolean insertProductVariantTextBox(int id ,String textbox)
    {
        ContentValues args = new ContentValues();
        args.put("id"       , id);
        args.put("textbox"      , textbox);

        db.insert(DB_TABLE_ProductVariantTextBox, null, args);
        return true;
    }

    /**
     * Reads the first Product row for this cart item, then its images and variants by product id.
     * Returns null when the item has no Product row.
     */
    public Product getProduct(int cartId)
    {

        // cart_id links a Product row to its Cart row; only the first matching row is read.
        String sql = "select * from " + DB_TABLE_Product + " where cart_id = " + cartId;

        Cursor cursor = db.rawQuery(sql , null);

        // Closing the cursor on this path too keeps it from staying open when null is returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

            Product product = new Product();

            product.id = cursor.getInt(cursor.getColumnIndex("id"));
            product.name = cursor.getString(cursor.getColumnIndex("name"));
            product.min_price = cursor.getString(cursor.getColumnIndex("min_price"));
            product.min_price_text = cursor.getString(cursor.getColumnIndex("min_price_text"));
            product.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            product.description = cursor.getString(cursor.getColumnIndex("description"));
            product.category_id = cursor.getString(cursor.getColumnIndex("category_id"));
            cursor.close();

            // The cursor is closed before images and variants are read, so only one cursor is open
            // at a time.
            product.images = getImagesForProductId(product.id);

            product.variants = getVariantsForProductId(product.id);



        return product;
    }

    /**
     * Reads all variant rows for the product and closes the cursor first. It then fills in images
     * and text boxes with one query each per variant.
     */
    public ArrayList<ProductVariant> getVariantsForProductId(int prodId)
    {
        ArrayList<ProductVariant> variants = new ArrayList<>();

        String sql = "select * from " + DB_TABLE_ProductVariant + " where product_id = " + prodId;

        Cursor cursor = db.rawQuery(sql , null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            ProductVariant variant = new ProductVariant();

            variant.id = cursor.getInt(cursor.getColumnIndex("id"));
            variant.name = cursor.getString(cursor.getColumnIndex("name"));
            variant.description = cursor.getString(cursor.getColumnIndex("description"));
            variant.product_id = cursor.getString(cursor.getColumnIndex("product_id"));

            variant.price = cursor.getDouble(cursor.getColumnIndex("price"));
            variant.price_text = cursor.getString(cursor.getColumnIndex("price_text"));
            variant.button = cursor.getString(cursor.getColumnIndex("button"));
            variant.serial = cursor.getString(cursor.getColumnIndex("serial"));



            variants.add(variant);

            cursor.moveToNext();
        }
        cursor.close();

        for (ProductVariant variant :
                variants) {
            variant.images = getImagesForProductVariantId(variant.id);
            variant.textboxes = getTextBoxesForProductVariantId(variant.id);
        }

        return variants;
    }

    /**
     * Returns the image value of every row for the product in query order, or an empty list when
     * there are none.
     */
    public ArrayList<String> getImagesForProductId(int prodId)
    {
        ArrayList<String> images = new ArrayList<>();

        String sql = "select * from " + DB_TABLE_ProductImage + " where product_id = " + prodId;

        Cursor cursor = db.rawQuery(sql , null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            images.add(cursor.getString(cursor.getColumnIndex("image")));

            cursor.moveToNext();
        }
        cursor.close();

        return images;
    }

    public ArrayList<String> getImagesForProductVariantId(int variantId)
    {
        ArrayList<String> images = new ArrayList<>();

        // Variant images are stored with the variant id in the id column.
        String sql = "select * from " + DB_TABLE_ProductVariantImage + " where id = " + variantId;

        Cursor cursor = db.rawQuery(sql , null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            images.add(cursor.getString(cursor.getColumnIndex("image")));

            cursor.moveToNext();
        }
        cursor.close();

        return images;
    }

    public ArrayList<String> getTextBoxesForProductVariantId(int variantId)
    {
        ArrayList<String> textBoxes = new ArrayList<>();

        // Text boxes are likewise keyed by the variant id in the id column.
        String sql = "select * from " + DB_TABLE_ProductVariantTextBox + " where id = " + variantId;

        Cursor cursor = db.rawQuery(sql , null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            textBoxes.add(cursor.getString(cursor.getColumnIndex("textbox")));

            cursor.moveToNext();
        }
        cursor.close();

        return textBoxes;
    }


    /**
     * Counts unbought Cart rows with getCount on a select of all columns.
     */
    public int getCartCount()
    {

        String sql = "select * from " + DB_TABLE_Cart + " where Bought = 0";

        Cursor cursor = db.rawQuery(sql , null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void close() {
    }
}
