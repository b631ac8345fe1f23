/*
 * Holds everything gathered for a cart checkout: the cart items, buyer contact, address, coupon
 * state and price strings. It also has an extras map, which the constructor seeds with a Platform
 * entry.
 */
package com.torlevel.picsati.models;

import java.util.ArrayList;
import java.util.HashMap;

public class CartCheckoutModel {

    private ArrayList<CartItem> cartItems;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getCartItems.
     */
    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public String firstName;
    public String lastName;
    public String email;
    public String mobile;
    public HashMap<String, String> extras = new HashMap<String, String>();
    public String albumId;
    public String couponCode;
    public double couponValue;
    public String couponType;
    public boolean isCouponValid;

    /**
     * asPDF and deliveryPrice default to "0"; the other price and address strings start null until
     * set.
     */
    public String asPDF = "0";
    public String total;
    public String building;
    public String street;
    public String floor;
    public String city;
    public String shippingPrice;
    public String deliveryPrice = "0";
    public String productsPrice;
    public String moreDetails;
    public String parentOrderId;

    /**
     * Every new model already carries Platform=Android in extras.
     */
    public CartCheckoutModel() {
        extras.put("Platform", "Android");
    }
}
