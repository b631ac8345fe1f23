/*
 * Drives the shopping path through real activities. A product is opened from the products grid,
 * and its variant, text box and picture options are filled in. The result is then checked in the
 * cart database, on the cart screen and in the order the server receives. openProduct, row,
 * pickPicture and mugWithNameAndPicture are shared steps. Each waits with waitFor before
 * asserting, since loads, picks and compression finish later than the click that starts them.
 */
package com.torlevel.picsati.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevel.picsati.R;
import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.adapters.ProductOptionsAdapter;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.FullLengthListView;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.CartOptionRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stubs.PhoneMediaStore;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ScreenTest {

    /** Opens a product of a subcategory as the products grid does. */
    private ProductDetailsActivity openProduct(int subcategoryId, int position) {
        Intent intent = new Intent().putExtra("subcategoryId", subcategoryId).putExtra("subcategoryName", "Shop");
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        GridView grid = products.findViewById(R.id.gridview);
        // Polls until the grid holds more than position items, so the click below hits a loaded
        // product.
        waitFor("the products", () -> grid.getAdapter().getCount() > position);
        shadowOf(grid).performItemClick(position);
        return follow(products, ProductDetailsActivity.class);
    }

    private static View row(ProductDetailsActivity details, int position) {
        FullLengthListView options = details.findViewById(R.id.optionsListView);
        // FullLengthListView lays out every row, so the child index matches the adapter position.
        return options.getChildAt(position);
    }

    /** Photo Mug, blue variant, a name in its text box and a picture from the phone. */
    private ProductDetailsActivity mugWithNameAndPicture() {
        ProductDetailsActivity details = openProduct(21, 0);
        FullLengthListView options = details.findViewById(R.id.optionsListView);
        // Row 1 picks the variant; idling the main looper lets the price and option rows update
        // before the asserts.
        shadowOf(options).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("$14", ((TextView) details.findViewById(R.id.product_price_text)).getText().toString());
        assertEquals(5, options.getAdapter().getCount());
        assertEquals("Name on the mug", ((TextInputLayout) row(details, 2).findViewById(R.id.text_input)).getHint().toString());
        assertEquals("Choose your picture", ((TextView) row(details, 4).findViewById(R.id.textView)).getText().toString());

        ((TextView) row(details, 2).findViewById(R.id.text_box)).setText("Anna");

        pickPicture(details, "IMG_002.jpg");
        // The button row hides its label once a picture is set; the null check covers a moment
        // when row 4 is not laid out.
        waitFor("the button row to show it", () -> row(details, 4) != null
                && row(details, 4).findViewById(R.id.textView).getVisibility() == View.GONE);
        return details;
    }

    /** Taps the picture button row and picks a photo of the phone's Camera album. */
    private void pickPicture(ProductDetailsActivity details, String photo) {
        FullLengthListView options = details.findViewById(R.id.optionsListView);
        ProductOptionsAdapter adapter = (ProductOptionsAdapter) options.getAdapter();
        // The value before the pick, so the wait below needs a new picture rather than the old
        // one; a pick giving equal bytes would time out.
        String shown = adapter.imageBytes;
        shadowOf(options).performItemClick(4);
        Intent chooser = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String picture = photos.getAbsolutePath() + "/Camera/" + photo;
        // Answers the chooser as the system would, with the URI that PhoneMediaStore gives for the
        // photo file.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PhoneMediaStore.uriOf(picture)));
        waitFor("the picked picture", () -> adapter.imageBytes != null && !adapter.imageBytes.equals(shown));
    }

    private static boolean isJpegText(String image) {
        // Base64 text of JPEG data starts with these four characters.
        return image != null && image.startsWith("/9j/");
    }

    @Test
    public void productDetailsAddsTheChosenVariantTextAndPictureToTheCart() {
        ProductDetailsActivity details = mugWithNameAndPicture();
        details.findViewById(R.id.addToCartButton).performClick();
        assertEquals("Added to your cart successfully!", toast());
        assertEquals("1", ((TextView) details.findViewById(R.id.cart_badge)).getText().toString());

        List<CartItem> items = DBQuery.getInstance(details).getAllCartItems();
        assertEquals(1, items.size());
        assertEquals(2012, items.get(0).VariantId);
        assertEquals("Blue inside", items.get(0).product.selectedVariant.name);
        // Option records follow the option rows in order: index 0 is the text box and index 1 the
        // picture.
        CartOptionRecord text = items.get(0).optionRecords.get(0);
        assertEquals("Name on the mug", text.TextHint);
        assertEquals("Anna", text.Text);
        // The stored picture is read back compressed, as JPEG text.
        waitFor("the picture to be compressed", () -> isJpegText(items.get(0).optionRecords.get(1).Image));

        // Another picture goes into the next row and leaves the first row's picture as it was.
        pickPicture(details, "IMG_004.jpg");
        details.findViewById(R.id.buyNowButton).performClick();
        // Buy now adds the item as add to cart does and then opens the cart, so the count is 2.
        assertEquals(2, DBQuery.getInstance(details).getCartCount());
        assertEquals(CartActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        List<CartItem> both = DBQuery.getInstance(details).getAllCartItems();
        waitFor("both pictures to be compressed", () -> isJpegText(both.get(0).optionRecords.get(1).Image)
                && isJpegText(both.get(1).optionRecords.get(1).Image));
        // Different Base64 text shows that each row kept its own picture.
        assertNotEquals(both.get(0).optionRecords.get(1).Image, both.get(1).optionRecords.get(1).Image);
    }

    @Test
    public void cartChangesQuantitiesDeletesAndChecksOutAsOneOrder() {
        logInKnownUser();
        // Subcategory 11 holds the glossy print at 0 and the matte print at 1; clicking option row
        // 1 picks a glossy print variant.
        ProductDetailsActivity print = openProduct(11, 0);
        shadowOf((ListView) print.findViewById(R.id.optionsListView)).performItemClick(1);
        print.findViewById(R.id.addToCartButton).performClick();
        ProductDetailsActivity matte = openProduct(11, 1);
        matte.findViewById(R.id.addToCartButton).performClick();
        ProductDetailsActivity mug = mugWithNameAndPicture();
        mug.findViewById(R.id.buyNowButton).performClick();
        CartActivity cart = follow(mug, CartActivity.class);

        ListView list = cart.findViewById(R.id.cart_list);
        TextView total = cart.findViewById(R.id.cart_total);
        assertEquals(3, list.getAdapter().getCount());
        // 14 for the mug, 3 for the matte print and 6 for the glossy print's variant.
        assertEquals("Total: $23", total.getText().toString());

        // Newest first: the mug, the matte print, the glossy print.
        list.getChildAt(2).findViewById(R.id.plus_button).performClick();
        // Glossy quantity 1 to 2 adds its $6: 23 + 6 = 29.
        assertEquals("Total: $29", total.getText().toString());
        list.getChildAt(2).findViewById(R.id.minus_button).performClick();
        list.getChildAt(2).findViewById(R.id.minus_button).performClick();
        // 2 to 1 gives 23, and the second minus leaves it at 23, so the quantity stops at 1.
        assertEquals("Total: $23", total.getText().toString());
        list.getChildAt(2).findViewById(R.id.plus_button).performClick();
        list.getChildAt(1).findViewById(R.id.delete_button).performClick();
        // Glossy back to 2 makes 29; deleting the $3 matte print leaves 26.
        assertEquals("Total: $26", total.getText().toString());
        assertEquals(2, DBQuery.getInstance(cart).getCartCount());

        // The picture option is sent as JPEG text once it is compressed.
        waitFor("the picture to be compressed", () -> isJpegText(cart.cartItems.get(0).optionRecords.get(1).Image));
        // Counted before checkout, so the new order is the one at this index.
        int ordersBefore = server.orders.size();
        cart.findViewById(R.id.checkout_button).performClick();
        waitFor("the order", () -> "Your order has been placed".equals(toast()));

        StubServer.Order order = server.orders.get(ordersBefore);
        assertEquals("cart", order.kind);
        assertEquals("26", order.fields.get("total"));
        JsonArray rows = order.cartItems;
        assertEquals(2, rows.size());
        // Rows go out in cart order, newest first: the mug, then the glossy print with quantity 2.
        JsonObject mugRow = rows.get(0).getAsJsonObject();
        assertEquals(2012, mugRow.get("VariantId").getAsInt());
        assertEquals("Anna", mugRow.getAsJsonArray("optionRecords").get(0).getAsJsonObject().get("Text").getAsString());
        assertTrue(mugRow.getAsJsonArray("optionRecords").get(1).getAsJsonObject().get("Image").getAsString().startsWith("/9j/"));
        assertEquals(2, rows.get(1).getAsJsonObject().get("Quantity").getAsInt());

        // A placed order empties the list, the total and the cart table.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Total: $0", total.getText().toString());
        assertEquals(0, DBQuery.getInstance(cart).getCartCount());
    }

    @Test
    public void aRowStoredWithoutItsProductIsLeftOutOfTheCart() {
        ProductDetailsActivity print = openProduct(11, 0);
        print.findViewById(R.id.addToCartButton).performClick();
        CartItem bare = new CartItem();
        // Only ids are set; no product object goes with the row.
        bare.ProductId = 102;
        bare.CategoryId = "11";
        bare.VariantId = 1021;
        DBQuery.getInstance(print).insertCart(bare);

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(1, ((ListView) cart.findViewById(R.id.cart_list)).getAdapter().getCount());
        // Only the print added above is listed and priced; the bare row adds nothing.
        assertEquals("Total: $2", ((TextView) cart.findViewById(R.id.cart_total)).getText().toString());
    }

    @Test
    public void checkoutAsksToLogInFirst() {
        ProductDetailsActivity print = openProduct(11, 0);
        print.findViewById(R.id.addToCartButton).performClick();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        int ordersBefore = server.orders.size();
        // Checkout with no saved user goes to sign-up and sends no order.
        cart.findViewById(R.id.checkout_button).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ordersBefore, server.orders.size());
    }
}
