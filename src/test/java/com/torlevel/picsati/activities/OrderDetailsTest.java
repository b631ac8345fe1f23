/*
 * Tests the order details screen reached through PhotoBookTest.orderDetails, a logged-in "we do it
 * for you" order of one photo in the $39 A4 size. Before each test the screen must show Lebanon's
 * $5 shipping, so every total starts from $39 + $5 = $44. The tests trace how country, quantity,
 * payment method and coupons change the total, which checks block saving, what a saved order on
 * delivery sends to the stub server, and how a card order goes through the payment web page.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.models.Country;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailsTest extends PhotoBookTest {

    private OrderDetailsActivity details;
    private TextView total;

    @Before
    public void openOrderDetails() {
        // Each test starts its own order, so server.orders grows across tests; tests compare
        // against the count they read first.
        ActivityController<OrderDetailsActivity> controller = orderDetails();
        details = controller.get();
        total = details.findViewById(R.id.text_total);
        // Shipping arrives after the country list loads, so the test waits for its text before the
        // total is read.
        waitFor("the first country's shipping", () -> "Shipping $5".equals(shipping()));
    }

    private String shipping() {
        return ((TextView) details.findViewById(R.id.text_shipping)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) details.findViewById(id)).setText(value);
    }

    /**
     * The coupon is applied when its field loses focus, so the test calls the focus listener with
     * hasFocus false directly.
     */
    private void applyCoupon(String code) {
        EditText coupon = details.findViewById(R.id.coupon_text);
        coupon.setText(code);
        coupon.getOnFocusChangeListener().onFocusChange(coupon, false);
    }

    private void fillAddress() {
        // A Greek title checks that non-ASCII text reaches the order unchanged.
        type(R.id.text_book_title, "Το καλοκαίρι μας");
        type(R.id.city_text, "Beirut");
        type(R.id.street_text, "Main street");
        type(R.id.building_text, "Cedar building");
    }

    private void save() {
        // Save is an options menu item; idling the main looper afterwards lets its toasts and
        // requests run.
        shadowOf(details).clickMenuItem(R.id.action_save_order);
        shadowIdle();
    }

    @Test
    public void countryQuantityPayMethodAndCouponsMakeTheTotal() {
        Spinner countries = details.findViewById(R.id.countries_spinner);
        assertEquals(4, countries.getAdapter().getCount());
        assertEquals("Lebanon", ((Country) countries.getAdapter().getItem(0)).name);
        assertEquals("$44", total.getText().toString());
        assertEquals("Standard ($5)", ((Spinner) details.findViewById(R.id.delivery_options_spinner)).getSelectedItem().toString());

        // Index 3 is the United States: $39 + $30 shipping = $69, and its delivery spinner offers
        // two options.
        countries.setSelection(3);
        waitFor("the United States' shipping", () -> "Shipping $30".equals(shipping()));
        assertEquals(2, ((Spinner) details.findViewById(R.id.delivery_options_spinner)).getAdapter().getCount());
        assertEquals("$69", total.getText().toString());

        // Two books with US shipping: 2 × $39 + $30 = $108; paying on delivery adds $3, giving
        // $111.
        details.findViewById(R.id.button_increase_quantity).performClick();
        assertEquals("2", ((TextView) details.findViewById(R.id.text_quantity)).getText().toString());
        assertEquals("$108", total.getText().toString());
        details.findViewById(R.id.on_delivery_view).performClick();
        assertEquals("$111", total.getText().toString());
        // Back to Lebanon: 2 × $39 + $5 + $3 = $86.
        countries.setSelection(0);
        waitFor("Lebanon's shipping again", () -> "Shipping $5".equals(shipping()));
        assertEquals("$86", total.getText().toString());

        applyCoupon("SAVE10");
        // The percentage coupon is reported as $9 off, and discounted totals show one decimal
        // place.
        waitFor("the percentage coupon", () -> "$77.0".equals(total.getText().toString()));
        assertEquals("You saved $9", toast());
        applyCoupon("MINUS20");
        // The money coupon replaces the earlier one rather than stacking: $86 − $20 = $66.0, not
        // $57.
        waitFor("the money coupon", () -> "$66.0".equals(total.getText().toString()));

        applyCoupon("NOPE");
        waitFor("the refusal", () -> "Invalid coupon code".equals(toast()));
        // An unknown code drops any discount and the total returns to its undiscounted form.
        assertEquals("$86", total.getText().toString());

        // Decreasing twice from 2 stops at 1; the quantity does not go below one.
        details.findViewById(R.id.button_decrease_quantity).performClick();
        details.findViewById(R.id.button_decrease_quantity).performClick();
        assertEquals("1", ((TextView) details.findViewById(R.id.text_quantity)).getText().toString());
    }

    @Test
    public void termsPayMethodAndRequiredFieldsStopTheOrder() {
        int orders = server.orders.size();
        // The checks run in a fixed order: terms first, then payment method, then the required
        // fields.
        save();
        assertEquals("Please accept the terms and conditions", toast());

        details.findViewById(R.id.accept_terms_view).performClick();
        save();
        assertEquals("Please select a payment method", toast());

        details.findViewById(R.id.checkbox_on_delivery).performClick();
        type(R.id.email_text, "");
        type(R.id.city_text, "Beirut");
        save();
        // The empty email and the title left unset are both marked, the filled city is not, and
        // focus moves to the email field.
        assertNotNull(((EditText) details.findViewById(R.id.email_text)).getError());
        assertNotNull(((EditText) details.findViewById(R.id.text_book_title)).getError());
        assertEquals(null, ((EditText) details.findViewById(R.id.city_text)).getError());
        assertTrue(details.findViewById(R.id.email_text).hasFocus());
        // No check let an order reach the server.
        assertEquals(orders, server.orders.size());
    }

    @Test
    public void anOrderOnDeliveryReachesTheShopAndStartsTheUploads() {
        fillAddress();
        details.findViewById(R.id.accept_terms_view).performClick();
        details.findViewById(R.id.on_delivery_view).performClick();
        int orders = server.orders.size();
        save();
        waitFor("the order", () -> server.orders.size() == orders + 1 && shadowOf(details).peekNextStartedActivity() != null);

        StubServer.Order order = server.orders.get(orders);
        assertEquals("Το καλοκαίρι μας", order.fields.get("bookTitle"));
        assertEquals("Test", order.fields.get("firstName"));
        // The address joins building, city and country; the street is not part of it.
        assertEquals("Cedar building, Beirut, Lebanon", order.fields.get("address"));
        assertEquals("LB", order.fields.get("countryId"));
        assertEquals("2", order.fields.get("paymentMethod"));
        // $39 + $5 shipping + $3 for paying on delivery = 47.
        assertEquals("47", order.fields.get("total"));
        assertEquals("9", order.fields.get("themeId"));
        assertEquals("2", order.fields.get("sizeId"));
        assertEquals("1", order.fields.get("extra2"));
        // The album id equals the server's album count, so the order refers to the album most
        // recently created on the server.
        assertEquals(String.valueOf(server.albums.size()), order.fields.get("albumId"));

        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Saving turns on the upload flag, returns to MainActivity and finishes this screen.
        assertTrue(shouldUpload(details));
        assertTrue(details.isFinishing());
    }

    @Test
    public void anOrderByCardOpensThePaymentPageAndTheUnpaidVerificationShowsItsError() {
        fillAddress();
        details.findViewById(R.id.accept_terms_view).performClick();
        details.findViewById(R.id.credit_card_view).performClick();
        // Paying by card adds nothing, so the total stays at $44.
        assertEquals("$44", total.getText().toString());
        int orders = server.orders.size();
        save();
        WebView web = details.findViewById(R.id.webView);
        waitFor("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String orderId = server.orders.get(orders).id;
        assertEquals(server.shopBaseURL() + "appServices/payment&orderId=" + orderId, shadowOf(web).getLastLoadedUrl());

        // The page sends the user back to the shop's return address when they leave it.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.shopBaseURL() + "appServices/apgVoidReturn&orderId=" + orderId);
        String unpaid = "The payment of order " + orderId + " was not completed";
        waitFor("the verification", () -> unpaid.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        assertEquals(View.GONE, web.getVisibility());
        // An unpaid order hides the web page and opens no other screen.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }
}
