package com.torlevel.picsati.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.CartOptionRecord;
import com.torlevel.picsati.models.DeviceImageManager;
import com.torlevel.picsati.models.OnPhoneImagesObtained;
import com.torlevel.picsati.models.PhoneAlbum;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.ProductVariant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends ScreenTest {

    @Test
    public void hashesAreHexMd5OfTheKeyAndText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.crypt("abc"));
        assertEquals(MD5.crypt(PicsatiConstants.getHashKey() + "LB"), PicsatiSharedClass.getInstance().getMD5HashFromString("LB"));
    }

    @Test
    public void numbersAndFlagsParseAsTheyAreStoredAndSent() {
        assertEquals(1, Utils.parseInt("1.0"));
        assertEquals(0, Utils.parseInt("0"));
        assertTrue(Utils.parseBoolean("1"));
        assertFalse(Utils.parseBoolean("0"));
        assertFalse(Utils.parseBoolean(null));
    }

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

    private static DBQuery reopen() throws Exception {
        DBQuery.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        DBQuery.instance = null;
        return DBQuery.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cartRowsRoundTripAndSurviveARestart() throws Exception {
        DBQuery db = DBQuery.getInstance(RuntimeEnvironment.getApplication());
        int first = db.insertCart(cartItem(71, "Anna"));
        int second = db.insertCart(cartItem(72, "Ben"));
        assertTrue(second > first);

        db = reopen();
        ArrayList<CartItem> items = db.getAllCartItems();
        assertEquals(2, items.size());
        CartItem newest = items.get(0);
        assertEquals(second, newest.CartId);
        assertEquals(1, newest.Quantity);
        assertFalse(newest.Bought);
        assertEquals("Photo Mug", newest.product.name);
        assertEquals("Variant 72", newest.product.selectedVariant.name);
        assertEquals(12.5, newest.product.selectedVariant.price, 0);
        assertEquals("Ben", newest.optionRecords.get(0).Text);
        assertEquals(1, newest.optionRecords.size());

        db.updateCartItemQuantity(first, 3);
        db.updateCartBought(second, true);
        items = db.getAllCartItems();
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).Quantity);
        assertEquals(1, db.getCartCount());

        db.deleteCartItem(first);
        assertEquals(0, db.getCartCount());
        assertTrue(db.getOptionRecordsForCartId(first).isEmpty());
    }

    @Test
    public void phoneAlbumsComeGroupedWithTheirPhotosBeforeTheCallReturns() {
        final Vector<PhoneAlbum>[] result = new Vector[1];
        DeviceImageManager.getPhoneAlbums(RuntimeEnvironment.getApplication(), new OnPhoneImagesObtained() {
            @Override
            public void onComplete(Vector<PhoneAlbum> albums) {
                result[0] = albums;
            }

            @Override
            public void onError() {
            }
        });
        assertEquals(2, result[0].size());
        PhoneAlbum camera = result[0].get(0);
        assertEquals("Camera", camera.getName());
        assertEquals(6, camera.getAlbumPhotos().size());
        assertEquals("Holidays", result[0].get(1).getName());
        assertEquals(4, result[0].get(1).getAlbumPhotos().size());
        assertEquals(camera.getAlbumPhotos().get(0).getPhotoUri(), camera.getCoverUri());
        assertTrue(new File(camera.getCoverUri()).isFile());
        assertEquals("Camera", camera.getAlbumPhotos().get(0).getAlbumName());
    }

    @Test
    public void photosTurnUprightFromTheirExifOrientation() throws Exception {
        File photo = new File(photos, "Camera/IMG_001.jpg");
        Bitmap original = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(original, ExifUtil.rotateBitmap(photo.getPath(), original));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = ExifUtil.rotateBitmap(photo.getPath(), BitmapFactory.decodeFile(photo.getPath()));
        assertEquals(original.getHeight(), upright.getWidth());
        assertEquals(original.getWidth(), upright.getHeight());
        assertNull(ExifUtil.rotateBitmap(photo.getPath(), null));
    }
}
