/*
 * Collects the shipping address, payment method, quantity and an optional coupon for a photo-book
 * order, keeps a running price, and submits the order. Prices and order fields live in the shared
 * WeDoItForYouModel from PicsatiSharedClass. Each change to quantity, pay method, shipping method
 * or coupon recomputes the total there as album price times quantity plus shipping plus delivery
 * fee, and shows it. Choosing a country fetches that country's shipping methods, and the first
 * method returned sets the shipping price. The save action validates the form and sends every
 * field Base64-encoded with a hash of the sorted parameters. It then either opens a payment page
 * in a WebView whose return URL triggers a verification call, or goes straight back to
 * MainActivity with photo upload flagged.
 */
package com.torlevel.picsati.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.CountriesAdapter;
import com.torlevel.picsati.adapters.ShippingMethodAdapter;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.helpers.Utils;
import com.torlevel.picsati.models.Country;
import com.torlevel.picsati.models.MyJavaScriptInterface;
import com.torlevel.picsati.models.PhonePhoto;
import com.torlevel.picsati.models.SaveOrderResponse;
import com.torlevel.picsati.models.ShippingMethod;
import com.torlevel.picsati.models.ShippingMethodsResponse;
import com.torlevel.picsati.models.UserInfo;
import com.torlevel.picsati.models.WeDoItForYouModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * showLoader and hideLoader are not defined here, so they are inherited. Every network path below
 * pairs a showLoader with a hideLoader in its callbacks.
 */
public class OrderDetailsActivity extends BaseActivity {

    ImageView bookCover;

    /**
     * updatePayMethod keeps byCardCheckbox and onDeliveryCheckbox mutually exclusive.
     * acceptTermsCheckbox is toggled by its surrounding row as well as by direct taps.
     */
    CheckBox byCardCheckbox, acceptTermsCheckbox, onDeliveryCheckbox;

    /**
     * attemptSaveOrder copies these fields into the shared model. prepareViews fills firstName,
     * lastName, email and mobile from UserInfo.
     */
    TextInputEditText firstName, lastName, city, street, building, floor, moreDetails, mobile, email, couponCode, bookTitle;
    Spinner deliverySpinner, countriesSpinner;
    TextView byCardText, onDeliveryText, acceptTermsText, shippingText, totalText, quantity;

    LinearLayout onDeliveryView, byCreditCardView, acceptTermsView;

    /**
     * Holds the countries in the same order as the countriesSpinner positions, so a spinner
     * position indexes this list directly, both on selection and when the address is built.
     */
    ArrayList<Country> countries;
    Menu menu;

    CountriesAdapter countriesAdapter;
    ShippingMethodAdapter shippingMethodAdapter;
    /**
     * Holds the current country's shipping methods, indexed by deliverySpinner position. Each
     * shipping-methods response replaces it.
     */
    ShippingMethod[] shippingMethodItems;
    /**
     * Chooses which checkbox is set and which delivery fee string updatePayMethod stores: "0.0"
     * for card, "3.0" for on delivery.
     */
    public enum PayMethod {
        BYCARD,
        ONDELIVERY
    }

    /**
     * Non-null from updateCountry until the task's onPostExecute or onCancelled runs. While it is
     * set, attemptSaveOrder returns without doing anything.
     */
    private GetCountryShippingMethodsTask shippingMethodsTask = null;
    /**
     * Set on every applyCoupon call and cleared when the task finishes. It is not checked before a
     * new coupon task starts.
     */
    private ApplyCouponTask applyCouponTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears this flag in the shared singleton before the screen is built.
        PicsatiSharedClass.getInstance().completeOrderOnLoginSuccess = false;

        setTitle("Payment Information");
        setContentView(R.layout.activity_order_details);

        // prepareViews must run after setContentView, because it looks up views in that layout.
        // loadCountries comes after it because selecting a country updates views that prepareViews
        // has bound.
        prepareViews();
        loadCountries();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_order_details, menu);
        return true;
    }

    private void prepareViews()
    {
        bookCover = findViewById(R.id.image_cover);
        byCardCheckbox = findViewById(R.id.checkbox_credit_card);
        onDeliveryCheckbox = findViewById(R.id.checkbox_on_delivery);
        acceptTermsCheckbox = findViewById(R.id.checkbox_accept_terms);
        firstName = findViewById(R.id.first_name_text);
        lastName = findViewById(R.id.last_name_text);
        city = findViewById(R.id.city_text);
        street = findViewById(R.id.street_text);
        building = findViewById(R.id.building_text);
        floor = findViewById(R.id.floor_text);
        moreDetails = findViewById(R.id.more_details_text);
        mobile = findViewById(R.id.mobile_text);
        email = findViewById(R.id.email_text);
        couponCode = findViewById(R.id.coupon_text);
        bookTitle = findViewById(R.id.text_book_title);

        countriesSpinner = findViewById(R.id.countries_spinner);
        deliverySpinner = findViewById(R.id.delivery_options_spinner);

        byCardText = findViewById(R.id.text_credit_card);
        onDeliveryText = findViewById(R.id.text_on_delivery);
        acceptTermsText = findViewById(R.id.text_accept_terms);
        shippingText = findViewById(R.id.text_shipping);
        totalText = findViewById(R.id.text_total);
        quantity = findViewById(R.id.text_quantity);
        onDeliveryView = findViewById(R.id.on_delivery_view);
        byCreditCardView = findViewById(R.id.credit_card_view);
        acceptTermsView = findViewById(R.id.accept_terms_view);

        // The coupon is sent when the field loses focus and holds text. An empty field sends
        // nothing, and the same code is sent again on every later focus loss.
        couponCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && couponCode.getText().toString().length() > 0)
                {
                    applyCoupon(couponCode.getText().toString());
                }
            }
        });

        Button increaseQuantity = findViewById(R.id.button_increase_quantity);
        Button decreaseQuantity = findViewById(R.id.button_decrease_quantity);

        increaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parses the shown quantity, so the text must be an integer or Integer.parseInt
                // throws NumberFormatException.
                int tempQuantity = Integer.parseInt(quantity.getText().toString());
                // Quantity has no upper bound here.
                tempQuantity += 1;
                updateQuantity(tempQuantity);
            }
        });

        decreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int tempQuantity = Integer.parseInt(quantity.getText().toString());
                // Quantity never drops below 1, so a tap while it shows 1 does nothing.
                if (tempQuantity > 1)
                {
                    tempQuantity -= 1;
                    updateQuantity(tempQuantity);
                }
            }
        });

        // The first selected photo serves as the cover thumbnail, so at least one photo must be
        // selected before this screen opens.
        PhonePhoto phonePhoto = PicsatiSharedClass.getInstance().getSelectedPhotos().get(0);
        AsyncBitmapLoader.loadBitmap(this, bookCover, phonePhoto.getPhotoUri(), null, 100, 100);

        // Tapping either the row or its checkbox routes through updatePayMethod, so the checkbox
        // states and the delivery fee change together.
        byCreditCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePayMethod(PayMethod.BYCARD);
            }
        });

        onDeliveryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePayMethod(PayMethod.ONDELIVERY);
            }
        });

        // Tapping the terms row flips the checkbox, so the whole row acts as its toggle.
        acceptTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                acceptTermsCheckbox.setChecked(!acceptTermsCheckbox.isChecked());
            }
        });

        byCardCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePayMethod(PayMethod.BYCARD);
            }
        });

        onDeliveryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePayMethod(PayMethod.ONDELIVERY);
            }
        });

        onDeliveryCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePayMethod(PayMethod.ONDELIVERY);
            }
        });

        // Prefills the contact fields from the stored user details. The address fields start as
        // the layout defines them.
        UserInfo userInfo = new UserInfo(this);

        firstName.setText(userInfo.firstName);
        lastName.setText(userInfo.lastName);
        email.setText(userInfo.email);
        mobile.setText(userInfo.mobile);
    }

    private void applyCoupon(String  coupon)
    {
        // The loader shown here is hidden by the coupon task's callbacks or by calculateCoupon.
        showLoader();
        Log.v("Korvin", "Applying coupon code: " + coupon);
        applyCouponTask = new ApplyCouponTask(coupon);
        applyCouponTask.execute((Void) null);

    }

    private void updateQuantity(int newQuantity)
    {
        // Quantity is kept as a string in both the view and the model. updatePayMethod and
        // calculateCoupon parse the model's copy, so the two must stay equal.
        quantity.setText(newQuantity + "");
        PicsatiSharedClass.getInstance().getWeDoItForYouModel().quantity = newQuantity + "";

        // Price, quantity and shipping are whole numbers, and the delivery fee is truncated to
        // int. For example, price "25", quantity 2, shipping "10" and delivery "3.0" give 50 + 10
        // + 3 = 63.
        int total = (Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().getSize().PriceUSD)
                * newQuantity) +  Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().shippingPrice)
                + (int)Double.parseDouble(PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice);

        PicsatiSharedClass.getInstance().getWeDoItForYouModel().total = total + "";

        totalText.setText("$" + total);
        // With a valid coupon, the discount is recomputed for the new quantity. calculateCoupon
        // overwrites the undiscounted total just stored.
        if (PicsatiSharedClass.getInstance().getWeDoItForYouModel().isCouponValid)
        {
            calculateCoupon();
        }
    }


    private void updatePayMethod(PayMethod payMethod)
    {
        // Setting one checkbox always clears the other, so attemptSaveOrder sees at most one pay
        // method.
        switch (payMethod)
        {
            case BYCARD:
                onDeliveryCheckbox.setChecked(false);
                byCardCheckbox.setChecked(true);
                // Paying by card adds no delivery fee.
                PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice = "0.0";
                break;

            case ONDELIVERY:
                onDeliveryCheckbox.setChecked(true);
                byCardCheckbox.setChecked(false);
                // The on-delivery fee is stored as "3.0". The totals parse it as a double and then
                // cast it to int.
                PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice = "3.0";
                break;
        }


        // Quantity is read from the model rather than the view. updateQuantity writes both, so
        // they match.
        int quantityInt = Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().quantity);

        // Same formula as in updateQuantity. Switching price "25", quantity 2, shipping "10" from
        // card to on delivery moves the total from 60 to 63.
        int total = (Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().getSize().PriceUSD)
                * quantityInt) +  Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().shippingPrice)
                + (int)Double.parseDouble(PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice);

        PicsatiSharedClass.getInstance().getWeDoItForYouModel().total = total + "";

        totalText.setText("$" + total);
        if (PicsatiSharedClass.getInstance().getWeDoItForYouModel().isCouponValid)
        {
            calculateCoupon();
        }
    }

    /**
     * Fills the country spinner from a bundled JSON asset and wires selection to the
     * shipping-method lookup.
     */
    public void loadCountries(){

        String json;

        try {
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8.
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

            // Gson maps the JSON array straight into Country objects, so the JSON keys must match
            // the Country field names.
            Country[] countryItems = new Gson().fromJson(json, Country[].class);

            countries = new ArrayList<>(Arrays.asList(countryItems));

            countriesAdapter = new CountriesAdapter(this);

            countriesAdapter.setCountries(countries);

            countriesSpinner.setAdapter(countriesAdapter);

            // Returning false from the touch listener leaves the touch unconsumed, so the spinner
            // still opens its drop-down after the keyboard is hidden.
            countriesSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    getCurrentFocus();
                    // Hide the soft keyboard when the spinner is touched
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the spinner's window token. The spinner shares its window with the
                        // focused text field, so the keyboard closes.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    return false;
                }
            });

            countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter was built from the same list, so position matches. A Spinner
                    // also reports its initial selection once the adapter is set, which loads the
                    // first country's shipping methods without a tap.
                    Country country = countries.get(position);
                    updateCountry(country);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (IOException ex) {
            // When the asset cannot be read, countries and the adapter stay unset and the spinner
            // stays empty.
            ex.printStackTrace();
        }
    }

    private void updateCountry(Country country)
    {
        showLoader();
        // The server receives the country code together with this hash of it.
        String hash = PicsatiSharedClass.getInstance().getMD5HashFromString(country.code);

        // Storing the task in the field blocks attemptSaveOrder until the lookup task finishes.
        shippingMethodsTask = new GetCountryShippingMethodsTask(country.code, hash);
        shippingMethodsTask.execute((Void) null);

    }

    private void updateShippingMethod(ShippingMethod shippingMethod)
    {
        // PriceUSD and the method's price must be whole-number strings, or Integer.parseInt throws
        // NumberFormatException.
        int albumSize = Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().getSize().PriceUSD);
        int shipping = Integer.parseInt(shippingMethod.price);

        // Uses the new shipping price directly, because the model's shippingPrice is updated only
        // on the next line. For example, 25 × 2 + 12 + 0 gives 62.
        int total = albumSize * Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().quantity) + shipping + (int)Double.parseDouble(PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice);
        // Storing the price lets later recomputations in updateQuantity, updatePayMethod and
        // calculateCoupon use the chosen method.
        PicsatiSharedClass.getInstance().getWeDoItForYouModel().shippingPrice = shippingMethod.price;
        PicsatiSharedClass.getInstance().getWeDoItForYouModel().total = total + "";

        totalText.setText("$" + total);

        shippingText.setText("Shipping $" + shipping);
        if (PicsatiSharedClass.getInstance().getWeDoItForYouModel().isCouponValid)
        {
            calculateCoupon();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save_order:
                // The save action in the options menu validates the form and submits the order.
                attemptSaveOrder();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void attemptSaveOrder()
    {
        // No order can be submitted while a shipping lookup task is still in flight.
        if (shippingMethodsTask != null) {
            return;
        }

        // Reset errors.
        byCardCheckbox.setError(null);
        onDeliveryCheckbox.setError(null);
        acceptTermsCheckbox.setError(null);
        firstName.setError(null);
        lastName.setError(null);
        city.setError(null);
        street.setError(null);
        building.setError(null);
        floor.setError(null);
        moreDetails.setError(null);
        mobile.setError(null);
        email.setError(null);
        couponCode.setError(null);
        bookTitle.setError(null);

        // All field text goes into the shared model before validation, so the typed values stay in
        // the model even when validation fails.
        WeDoItForYouModel weDoItForYouModel = PicsatiSharedClass.getInstance().getWeDoItForYouModel();
        weDoItForYouModel.firstName = firstName.getText().toString();
        weDoItForYouModel.lastName = lastName.getText().toString();
        weDoItForYouModel.city = city.getText().toString();
        weDoItForYouModel.street = street.getText().toString();
        weDoItForYouModel.building = building.getText().toString();
        weDoItForYouModel.floor = floor.getText().toString();
        weDoItForYouModel.moreDetails = moreDetails.getText().toString();
        weDoItForYouModel.mobile = mobile.getText().toString();
        weDoItForYouModel.email = email.getText().toString();
        weDoItForYouModel.couponCode = couponCode.getText().toString();
        weDoItForYouModel.bookTitle = bookTitle.getText().toString();
        weDoItForYouModel.quantity = quantity.getText().toString();

        // Validation collects every empty required field before reacting. focusView ends up on the
        // first failing field in check order. Floor, more details and coupon are not checked and
        // may be sent empty.
        boolean cancel = false;
        View focusView = null;

        // Check if first name is empty
        if (TextUtils.isEmpty(weDoItForYouModel.firstName)) {
            firstName.setError(getString(R.string.error_field_required));
            focusView = firstName;
            cancel = true;
        }

        // Check if last name is empty
        if (TextUtils.isEmpty(weDoItForYouModel.lastName)) {
            lastName.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = lastName;
            }
            cancel = true;
        }

        // Check if mobile is empty
        if (TextUtils.isEmpty(weDoItForYouModel.mobile)) {
            mobile.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = mobile;
            }
            cancel = true;
        }

        // Check if email is empty
        if (TextUtils.isEmpty(weDoItForYouModel.email)) {
            email.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = email;
            }
            cancel = true;
        }

        // Check if city is empty
        if (TextUtils.isEmpty(weDoItForYouModel.city)) {
            city.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = city;
            }
            cancel = true;
        }

        // Check if street is empty
        if (TextUtils.isEmpty(weDoItForYouModel.street)) {
            street.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = street;
            }
            cancel = true;
        }

        // Check if building is empty
        if (TextUtils.isEmpty(weDoItForYouModel.building)) {
            building.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = building;
            }
            cancel = true;
        }

        // Check if bookTitle is empty
        if (TextUtils.isEmpty(weDoItForYouModel.bookTitle)) {
            bookTitle.setError(getString(R.string.error_field_required));
            if (focusView == null)
            {
                focusView = bookTitle;
            }
            cancel = true;
        }


        // Check if terms accepted
        if (!acceptTermsCheckbox.isChecked())
        {
            // Terms acceptance is reported first. When the terms are not accepted, only this toast
            // appears, even though errors were already set on empty fields above.
            Toast.makeText(this, getString(R.string.error_accept_terms), Toast.LENGTH_SHORT).show();
        }

        // Check if pay method selected
        else if (!byCardCheckbox.isChecked() && !onDeliveryCheckbox.isChecked())
        {
            // Reached only with terms accepted. Reports a missing pay method before any
            // empty-field errors.
            Toast.makeText(this, getString(R.string.error_select_payment_method), Toast.LENGTH_SHORT).show();
        }

        // Message user he must fill all required fields
        else if (cancel) {

            // There was an error; focus the first form field with an error.
            if (focusView != null)
            {
                // Moves focus to the first invalid field so its error text is visible.
                focusView.requestFocus();
            }
            else
            {
                Toast.makeText(this, getString(R.string.error_fill_required_fields), Toast.LENGTH_SHORT).show();
            }
        }
        else
            {
            // complete order

            showLoader();
            HashMap<String, String> requestParams = new HashMap<>();

            // The address combines building, city and the selected country's name. Street and
            // floor are also sent as separate fields.
            String address = weDoItForYouModel.building + ", " + weDoItForYouModel.city + ", " + countries.get(countriesSpinner.getSelectedItemPosition()).name;

            // Each value is Base64-encoded with NO_WRAP, so the encoded text has no line breaks.
            // getBytes uses the platform default charset.
            requestParams.put("firstName", Base64.encodeToString( weDoItForYouModel.firstName.getBytes(), Base64.NO_WRAP) );
            requestParams.put("lastName", Base64.encodeToString( weDoItForYouModel.lastName.getBytes(), Base64.NO_WRAP) );
            requestParams.put("phone", Base64.encodeToString( weDoItForYouModel.mobile.getBytes(), Base64.NO_WRAP) );
            requestParams.put("address", Base64.encodeToString( address.getBytes(), Base64.NO_WRAP) );
            requestParams.put("countryId", Base64.encodeToString( countries.get(countriesSpinner.getSelectedItemPosition()).code.getBytes(), Base64.NO_WRAP) );
            requestParams.put("city", Base64.encodeToString( weDoItForYouModel.city.getBytes(), Base64.NO_WRAP) );
            requestParams.put("quantity", Base64.encodeToString( weDoItForYouModel.quantity.getBytes(), Base64.NO_WRAP) );
            // total and subTotal both take the model's total. After a coupon has been applied,
            // this looks like "56.0" rather than a whole number.
            requestParams.put("total", Base64.encodeToString( weDoItForYouModel.total.getBytes(), Base64.NO_WRAP) );
            requestParams.put("coupon", Base64.encodeToString( weDoItForYouModel.couponCode.getBytes(), Base64.NO_WRAP) );
            requestParams.put("floor", Base64.encodeToString( weDoItForYouModel.floor.getBytes(), Base64.NO_WRAP) );
            requestParams.put("building", Base64.encodeToString( weDoItForYouModel.building.getBytes(), Base64.NO_WRAP) );
            requestParams.put("street", Base64.encodeToString( weDoItForYouModel.street.getBytes(), Base64.NO_WRAP) );
            requestParams.put("moreDetails", Base64.encodeToString( weDoItForYouModel.moreDetails.getBytes(), Base64.NO_WRAP) );
            requestParams.put("email", Base64.encodeToString( weDoItForYouModel.email.getBytes(), Base64.NO_WRAP) );
            requestParams.put("subTotal", Base64.encodeToString( weDoItForYouModel.total.getBytes(), Base64.NO_WRAP) );

            // Payment method is sent as "1" for card and "2" for on delivery. "0" would remain
            // only if neither were checked, and the validation above rules that out.
            String payMethod = "0";

            if (byCardCheckbox.isChecked())
            {
                payMethod = "1";
            }
            if (onDeliveryCheckbox.isChecked())
            {
                payMethod = "2";
            }
            requestParams.put("paymentMethod", Base64.encodeToString( payMethod.getBytes(), Base64.NO_WRAP) );
            requestParams.put("bookTitle", Base64.encodeToString( weDoItForYouModel.bookTitle.getBytes(), Base64.NO_WRAP) );
            requestParams.put("userId", Base64.encodeToString( PicsatiSharedClass.getInstance().getUserID(this).getBytes(), Base64.NO_WRAP) );
            // albumPrice is copied from the selected size into the model just before it is sent.
            weDoItForYouModel.albumPrice = PicsatiSharedClass.getInstance().getWeDoItForYouModel().getSize().PriceUSD;
            requestParams.put("shippingPrice", Base64.encodeToString( weDoItForYouModel.shippingPrice.getBytes(), Base64.NO_WRAP) );
            requestParams.put("albumPrice", Base64.encodeToString( weDoItForYouModel.albumPrice.getBytes(), Base64.NO_WRAP) );
            requestParams.put("deliveryPrice", Base64.encodeToString( weDoItForYouModel.deliveryPrice.getBytes(), Base64.NO_WRAP) );
            requestParams.put("asPdf", Base64.encodeToString( weDoItForYouModel.asPDF.getBytes(), Base64.NO_WRAP) );
            requestParams.put("extra1", Base64.encodeToString( weDoItForYouModel.extra1.getBytes(), Base64.NO_WRAP) );
            // The extra2 key carries the model's totalPages value, while the totalPages key below
            // is sent as the fixed string "20".
            requestParams.put("extra2", Base64.encodeToString( weDoItForYouModel.totalPages.getBytes(), Base64.NO_WRAP) );
            requestParams.put("extra3", Base64.encodeToString( weDoItForYouModel.extra3.getBytes(), Base64.NO_WRAP) );
            requestParams.put("albumId", Base64.encodeToString( weDoItForYouModel.albumId.getBytes(), Base64.NO_WRAP) );
            // getTheme and getSize must return non-null objects with their ids set, or building
            // the parameters fails here.
            requestParams.put("themeId", Base64.encodeToString( weDoItForYouModel.getTheme().ThemeID.getBytes(), Base64.NO_WRAP) );
            requestParams.put("totalPages", Base64.encodeToString( "20".getBytes(), Base64.NO_WRAP) );
            requestParams.put("sizeId", Base64.encodeToString( weDoItForYouModel.getSize().SizeID.getBytes(), Base64.NO_WRAP) );
            requestParams.put("bookTypeId", Base64.encodeToString( weDoItForYouModel.getSize().BookTypeID.getBytes(), Base64.NO_WRAP) );
            requestParams.put("shapeId", Base64.encodeToString( weDoItForYouModel.getSize().ShapeID.getBytes(), Base64.NO_WRAP) );
            requestParams.put("orientationId", Base64.encodeToString( weDoItForYouModel.getSize().OrientationID.getBytes(), Base64.NO_WRAP) );

            // TreeMap orders the keys by String natural order. For example, albumId comes before
            // albumPrice because 'I' sorts before 'P'. Both the URL and the hashed string follow
            // this order.
            Map<String, String> map = new TreeMap<String, String>(requestParams);
            Set urlEntries = map.entrySet();
            Iterator urlIterator = urlEntries.iterator();

            String stringToBeHashed = "";
            String url = "";

            System.out.println("HashMap after sorting by keys in ascending order ");
            while(urlIterator.hasNext())
            {
                Map.Entry pair = (Map.Entry) urlIterator.next();
                // Builds a form body of key=value& pairs. Uri.encode escapes the '+', '/' and '='
                // that Base64 output can contain.
                url += pair.getKey() + "=" + Uri.encode((String) pair.getValue()) + "&";

                System.out.println(pair.getKey() + " ==> " + pair.getValue());
            }

            Set set = map.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext())
            {
                Map.Entry pair = (Map.Entry) iterator.next();

                // The string to hash joins key=value pairs with no separator and uses the raw
                // Base64 values. For albumId "12" and albumPrice "25", it starts with
                // "albumId=MTI=albumPrice=MjU=".
                stringToBeHashed += pair.getKey() + "=" + pair.getValue();
            }

            // The hash goes in as the last parameter and is not itself part of the hashed string.
            url += "hash=" + PicsatiSharedClass.getInstance().getMD5HashFromString(stringToBeHashed);

            Requester.makePOSTRequest(this, PicsatiConstants.WDFYSaveOrderService(), url, new SaveOrderResponse().getClass(), new RequesterResult() {
                @Override
                public void onResponse(HashMap resultDic, Object resultBody) {

                    // The order counts as saved when the response has no "error" value or an empty
                    // one.
                    if (resultDic.get("error") == null || resultDic.get("error").toString().length() <= 0) {

                        // Gson turns a nested JSON object into a LinkedTreeMap when no concrete
                        // type is given, hence the cast.
                        LinkedTreeMap data = (LinkedTreeMap) resultDic.get("data");

                        // A non-empty paymentUrl sends the user through the web payment page.
                        // Otherwise the order needs no online payment, and photo upload starts at
                        // once.
                        if (data != null && data.get("paymentUrl") != null && ((String) data.get("paymentUrl")).length() > 0)
                        {
                            String url = (String) data.get("paymentUrl");
                            url.replace("appServices/apgVoidReturn", "appServices/verifyMobilePayment");
                            loadWebViewWithURL(url);
                        }
                        else {
                            startUploadingImages();
                        }
                    } else {

                        // On a server error the message is shown and the form stays open for
                        // another attempt.
                        Toast.makeText(OrderDetailsActivity.this, resultDic.get("error").toString(), Toast.LENGTH_SHORT).show();
                        hideLoader();
                    }
                }
                @Override
                public void onResponse(ArrayList resultArray, Object resultBody) {

                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(OrderDetailsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    hideLoader();
                }
            });
        }
    }

    private void startUploadingImages()
    {

        // Stores the upload flag through the shared class so that MainActivity can act on it.
        PicsatiSharedClass.getInstance().setShouldUploadPhotos(OrderDetailsActivity.this, true);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so this
        // form and the screens before it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    private void loadWebViewWithURL(String url)
    {
        showLoader();

        // The WebView is part of this activity's layout and is made visible once its first page
        // finishes loading.
        WebView webView = findViewById(R.id.webView);

        WebViewClient yourWebClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // onPageFinished runs for each page the view loads during the payment flow, so the
                // view is shown and the loader hidden after every page.
                hideLoader();

                webView.setVisibility(View.VISIBLE);

                // The payment return page is detected by its path. Swapping that path for the
                // verify endpoint keeps the rest of the URL, including its query, for the
                // verification call.
                if (url.contains("appServices/apgVoidReturn"))
                {
                    String verifyOrderURL = url.replace("appServices/apgVoidReturn", "appServices/verifyMobilePayment");

                    showLoader();

                    Requester.makeGetRequest(OrderDetailsActivity.this, verifyOrderURL, null, false, null, new RequesterResult() {
                        @Override
                        public void onResponse(HashMap resultDic, Object resultBody) {

                            hideLoader();

                            webView.setVisibility(View.GONE);

                            // An "error" value of 1 means payment failed, and any other value
                            // starts the upload. The response must contain an "error" key, or
                            // toString fails on null.
                            Boolean result = Utils.parseInt(resultDic.get("error").toString()) == 1;

                            if (result == false) {
                                startUploadingImages();
                            }
                            else {
                                // The WebView is already hidden, so the alert appears over the
                                // order form with the server's message.
                                showAlert("Error", resultDic.get("message").toString());
                            }

                        }

                        @Override
                        public void onResponse(ArrayList resultArray, Object resultBody) {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            hideLoader();
                            webView.setVisibility(View.GONE);
                            showAlert("Error", errorMessage);
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside it and onPageFinished sees the return URL.
                return false;
            }
        };

        // JavaScript is enabled for the payment page, and zoom lets the user enlarge it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(yourWebClient);

        webView.loadUrl(url);

        // Scripts in the page can reach MyJavaScriptInterface under the name HtmlViewer.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
    }


    /**
     * Reads the stream line by line and appends "\n" after each line, including the last. An
     * IOException during reading returns whatever was read so far, and the stream is closed in
     * every case.
     */
    private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The OK button only dismisses the dialog.
     */
    private void showAlert(String title, String message){
        new AlertDialog.Builder(OrderDetailsActivity.this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
          }
         })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
    }

    @Override
    public void onBackPressed()
    {
        WebView webView = findViewById(R.id.webView);

        // While the payment page is showing, Back hides it and returns to the form instead of
        // leaving the activity.
        if (webView.getVisibility() == View.VISIBLE)
        {
            webView.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Loads the shipping methods available for a country.
     */
    public class GetCountryShippingMethodsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The country code and its hash are sent as the id and hash request parameters.
         */
        private final String countryCode;
        private final String hash;

        GetCountryShippingMethodsTask(String id, String hash) {
            countryCode = id;
            this.hash = hash;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("id", countryCode);
                requestParams.put("hash", hash);

                // TypeToken passes the full generic type to Gson, so resultBody arrives as a
                // ShippingMethodsResponse.
                Type responseBodyType = new TypeToken<ShippingMethodsResponse>(){}.getType();

                Requester.makeGetRequest(OrderDetailsActivity.this, PicsatiConstants.getShippingMethodPriceService(), requestParams, false, responseBodyType, new RequesterResult() {
                    @Override
                    public void onResponse(HashMap resultDic, Object resultBody) {

                        ShippingMethodsResponse response = (ShippingMethodsResponse) resultBody;

                        // Keeps the array in the field so the spinner listener below indexes the
                        // same items that the adapter shows.
                        shippingMethodItems = response.data.items;
                        shippingMethodAdapter = new ShippingMethodAdapter(OrderDetailsActivity.this);

                        shippingMethodAdapter.setShippingMethods(shippingMethodItems);

                        deliverySpinner.setAdapter(shippingMethodAdapter);

                        // The first method is applied at once. An empty list leaves the previous
                        // shipping price in the model and on screen.
                        if (shippingMethodItems.length > 0)
                        {
                            ShippingMethod shippingMethod = shippingMethodItems[0];
                            updateShippingMethod(shippingMethod);
                        }
                        // The listener is attached after the first method is applied. The
                        // spinner's own initial-selection report can apply item 0 again, which
                        // yields the same total.
                        deliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                ShippingMethod shippingMethod = shippingMethodItems[position];
                                updateShippingMethod(shippingMethod);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        hideLoader();
                    }

                    @Override
                    public void onResponse(ArrayList resultArray, Object resultBody) {

                    }

                    @Override
                    public void onError(String errorMessage) {

                        // On failure only the loader is hidden, so the delivery spinner keeps the
                        // previous country's methods.
                        hideLoader();
                    }
                });

            } catch (Exception e) {
                // Returns false only when setting up the request throws synchronously. The
                // response is handled in the callbacks above.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the field lets attemptSaveOrder proceed again.
            shippingMethodsTask = null;
        }

        @Override
        protected void onCancelled() {
            shippingMethodsTask = null;
        }
    }

    /**
     * Validates a coupon code with the server and applies its discount.
     */
    public class ApplyCouponTask extends AsyncTask<Void, Void, Boolean> {

        private final String couponCode;

        ApplyCouponTask(String couponCode) {
            this.couponCode = couponCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                HashMap<String, String> requestParams = new HashMap<>();
                // The server expects the code under the couponNumber key.
                requestParams.put("couponNumber", couponCode);
                Requester.makePOSTRequest(OrderDetailsActivity.this, PicsatiConstants.getApplyCouponService(), requestParams, null, new RequesterResult() {
                    @Override
                    public void onResponse(HashMap resultDic, Object resultBody) {

                        // A response with a "value" counts as a valid coupon, and it must then
                        // carry a "type" as well.
                        if (resultDic != null &&  resultDic.get("value") != null)
                        {
                            String coupon = resultDic.get("value").toString();
                            String couponType = resultDic.get("type").toString();

                            WeDoItForYouModel weDoItForYouModel = PicsatiSharedClass.getInstance().getWeDoItForYouModel();
                            weDoItForYouModel.couponType = couponType;
                            // The value is parsed as a double. calculateCoupon treats it as a
                            // percent or as a money amount depending on couponType.
                            weDoItForYouModel.couponValue = Double.parseDouble(coupon);
                            weDoItForYouModel.isCouponValid = true;

                            calculateCoupon();
                        }
                        else {
                            hideLoader();
                            // Clearing the flag first means updateQuantity skips calculateCoupon
                            // and restores the undiscounted total.
                            PicsatiSharedClass.getInstance().getWeDoItForYouModel().isCouponValid = false;
                            updateQuantity(Integer.parseInt(PicsatiSharedClass.getInstance().getWeDoItForYouModel().quantity));
                            Toast.makeText(OrderDetailsActivity.this, getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();
                        }
                        hideLoader();
                    }

                    @Override
                    public void onResponse(ArrayList resultArray, Object resultBody) {

                    }

                    @Override
                    public void onError(String errorMessage) {

                        // A failed request shows the invalid-coupon message but leaves
                        // isCouponValid unchanged, so any earlier valid coupon stays applied.
                        Log.v("Korvin", errorMessage);
                        Toast.makeText(OrderDetailsActivity.this, getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();

                        hideLoader();

                    }
                });

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            applyCouponTask = null;
        }

        @Override
        protected void onCancelled() {
            applyCouponTask = null;
        }
    }


    /**
     * Recomputes the total from the model and subtracts the coupon discount. Every price change
     * calls it while a coupon is valid.
     */
    private void calculateCoupon()
    {
        WeDoItForYouModel weDoItForYouModel = PicsatiSharedClass.getInstance().getWeDoItForYouModel();

        // The album price is parsed as a double here, while the other total calculations parse it
        // with Integer.parseInt.
        double albumPrice = Double.parseDouble(weDoItForYouModel.getSize().PriceUSD);
        int quantity = Integer.parseInt(weDoItForYouModel.quantity);

        double shippingPrice = Double.parseDouble(weDoItForYouModel.shippingPrice);
        double deliveryPrice = Double.parseDouble(PicsatiSharedClass.getInstance().getWeDoItForYouModel().deliveryPrice);

        // deliveryPrice already carries the cash-on-delivery fee
        double total = (albumPrice * quantity) + shippingPrice + (int)deliveryPrice;

        // Discount stays 0 for a coupon type other than percentage or money, but the total is
        // still rewritten in decimal form.
        double discount = 0;

        if (weDoItForYouModel.isCouponValid)
        {
            if (weDoItForYouModel.couponType.equals("percentage"))
            {
                // A percentage discount is rounded up. For example, 10 percent of 63 is 6.3,
                // rounded up to 7, giving a total of 56.0.
                discount = Math.ceil((total * weDoItForYouModel.couponValue) / 100);
            }
            else if (weDoItForYouModel.couponType.equals("money"))
            {
                discount = weDoItForYouModel.couponValue;

                if (discount > total)
                {
                    // A money discount never exceeds the total. An 80-dollar coupon on 63 gives a
                    // discount of 63 and a total of "0.0".
                    discount = total;
                }
            }

            // Double arithmetic stores the total as text with a decimal part, such as "56.0".
            // attemptSaveOrder sends this string as both total and subTotal.
            weDoItForYouModel.total = (total - discount) + "";

            totalText.setText("$" + weDoItForYouModel.total);

            // The savings message truncates the discount to a whole number. A money coupon of 4.5
            // shows "You saved $4".
            Toast.makeText(OrderDetailsActivity.this, "You saved $" + (int)discount, Toast.LENGTH_SHORT).show();
        }

        // Always hides the loader, which ends the one shown by applyCoupon when this is reached
        // through the coupon task.
        hideLoader();
    }
}
