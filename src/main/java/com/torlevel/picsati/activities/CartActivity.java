/*
 * Lists the stored cart rows with a running total and sends them as one order. onCreate reads the
 * rows once into cartItems for the adapter and registers this activity as its OnCartItemChanged
 * listener, so each change recomputes the total label. checkout stops on an empty cart or a guest
 * user. Otherwise it fills the shared CartCheckoutModel and posts it. On success it flags each row
 * bought in the database and empties the list.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.gson.Gson;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.CartAdapter;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.CartCheckoutModel;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.OnCartItemChanged;
import com.torlevel.picsati.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The unbought cart rows with their total; checkout sends them as one order and marks them
 * bought.
 */
public class CartActivity extends BaseActivity implements OnCartItemChanged {

    /**
     * Loaded once in onCreate and cleared after a successful checkout. Both the adapter and the
     * total read this list.
     */
    ArrayList<CartItem> cartItems;
    CartAdapter cartAdapter;
    TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        setUpToolbarWithBack("Cart");

        totalText = findViewById(R.id.cart_total);
        cartItems = DBQuery.getInstance(this).getAllCartItems();
        cartAdapter = new CartAdapter(this, this);
        cartAdapter.setCartItems(cartItems);
        ((ListView) findViewById(R.id.cart_list)).setAdapter(cartAdapter);
        // Fills the total once before any change. After that, the adapter reports changes through
        // this same method.
        onCartItemsChanged(cartItems);

        findViewById(R.id.checkout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });
    }

    @Override
    public void onCartItemsChanged(List<CartItem> items) {
        totalText.setText("Total: $" + formatPrice(getTotal(items)));
    }

    /**
     * The selected variant's price, or the product's lowest price without one, times the
     * quantity of each row.
     */
    static double getTotal(List<CartItem> items) {
        double total = 0;
        for (CartItem item : items) {
            // For example, a variant at 12.5 with quantity 2 adds 25. Without a variant, a
            // min_price of "7" with quantity 3 adds 21. min_price is text and must parse as a
            // number, otherwise parseDouble throws NumberFormatException.
            double price = item.product.selectedVariant != null
                    ? item.product.selectedVariant.price
                    : Double.parseDouble(item.product.min_price);
            total += price * item.Quantity;
        }
        return total;
    }

    private static String formatPrice(double price) {
        // Whole totals print without decimals and others with two: 25.0 gives "25" and 25.5 gives
        // "25.50". String.format uses the device locale, so the separator may be a comma.
        return price == Math.floor(price) ? String.valueOf((long) price) : String.format("%.2f", price);
    }

    private void checkout() {
        // The empty check comes before the login check, so a guest with an empty cart only sees
        // the toast.
        if (cartItems.isEmpty()) {
            Toast.makeText(this, "Your cart is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // Guests go to the signup screen and checkout ends here. After logging in, the user taps
        // checkout again.
        if (!PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            startActivity(new Intent(this, SignupActivity.class));
            return;
        }

        UserInfo userInfo = new UserInfo(this);
        String total = formatPrice(getTotal(cartItems));
        CartCheckoutModel model = PicsatiSharedClass.getInstance().getCartCheckoutModel();
        model.setCartItems(cartItems);
        model.firstName = userInfo.firstName;
        model.lastName = userInfo.lastName;
        model.email = userInfo.email;
        model.mobile = userInfo.mobile;
        // The products price and the total get the same formatted string, because no other charges
        // are added here.
        model.productsPrice = total;
        model.total = total;

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userInfo.userId);
        params.put("order", new Gson().toJson(model));
        // The hash of the user id comes from the shared helper and travels with the order.
        params.put("hash", PicsatiSharedClass.getInstance().getMD5HashFromString(userInfo.userId));

        showLoader();
        Requester.makePOSTRequest(this, PicsatiConstants.ProductsSaveOrderService(), params, null, new RequesterResult() {
            @Override
            public void onResponse(HashMap response, Object data) {
                hideLoader();
                // Rows are flagged bought in the database before the in-memory list is cleared, so
                // the stored state matches what the screen now shows.
                for (CartItem item : cartItems) {
                    DBQuery.getInstance(CartActivity.this).updateCartBought(item.CartId, true);
                }
                cartItems.clear();
                cartAdapter.notifyDataSetChanged();
                // Recomputes the label from the now-empty list, giving "Total: $0".
                onCartItemsChanged(cartItems);
                Toast.makeText(CartActivity.this, "Your order has been placed", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(ArrayList response, Object data) {
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the rows stay as they were, both stored and on screen, so checkout
                // can simply be retried.
                hideLoader();
                Toast.makeText(CartActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
