/*
 * Checks two helpers against real storage under Robolectric. A cart row written by DBQuery must be
 * read back in full after the database is closed and its singleton dropped.
 * ImageUtils.compressImage must answer null for a photo file that no longer exists.
 */
package com.torlevel.picsati.helpers;

import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.CartOptionRecord;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.ProductVariant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends ScreenTest {

    /**
     * Builds a mug with one variant whose id is variantId, plus one option record holding text, so
     * the read-back can check both the variant name and the text.
     */
    private static CartItem cartItem(int variantId, String text) {
        Product product = new Product();
        product.id = 7;
        product.name = "Photo Mug";
        product.min_price = "12";
        product.category_id = "21";
        product.images.add("http://127.0.0.1/mug.png");
        ProductVariant variant = new ProductVariant();
        variant.id = variantId;
        variant.name = "Variant " + variantId;
        variant.product_id = "7";
        variant.price = 12.5;
        variant.textboxes.add("Name");
        product.variants.add(variant);

        CartItem item = new CartItem();
        item.ProductId = 7;
        item.CategoryId = "21";
        item.VariantId = variantId;
        item.product = product;
        CartOptionRecord record = new CartOptionRecord();
        record.TextHint = "Name";
        record.Text = text;
        item.optionRecords.add(record);
        return item;
    }

    @Test
    public void cartRowsSurviveARestart() throws Exception {
        DBQuery db = DBQuery.getInstance(RuntimeEnvironment.getApplication());
        int cartId = db.insertCart(cartItem(72, "Ben"));

        // Closing the database and dropping the singleton makes getInstance open a fresh
        // connection, so the row must come from the database file and not from the old instance.
        db.closeDB();
        DBQuery.instance = null;
        db = DBQuery.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<CartItem> items = db.getAllCartItems();
        assertEquals(1, items.size());
        assertEquals(cartId, items.get(0).CartId);
        // Variant 72 is the name cartItem gave to variant id 72, so matching it shows the selected
        // variant survived the round trip.
        assertEquals("Variant 72", items.get(0).product.selectedVariant.name);
        assertEquals("Ben", items.get(0).optionRecords.get(0).Text);
    }

    @Test
    public void compressingAPhotoThatIsGoneGivesNull() {
        File gone = new File(photos, "Camera/IMG_001.jpg");
        // Asserting the delete proves the photo existed, so the null comes from the missing file
        // and not from a wrong path.
        assertTrue(gone.delete());
        assertNull(ImageUtils.compressImage(gone.getPath(), RuntimeEnvironment.getApplication()));
    }
}
