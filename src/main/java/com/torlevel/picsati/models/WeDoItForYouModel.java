/*
 * Collects order data for a book: title, page count, contact, address, prices, coupon fields, and
 * the chosen Theme and PicsatiSize.
 */
package com.torlevel.picsati.models;

public class WeDoItForYouModel {

    public String bookTitle;
    public String totalPages;

    public String firstName;
    public String lastName;
    public String email;
    public String mobile;

    public String albumId;
    /**
     * Defaults are quantity "1", asPDF and deliveryPrice "0", extra1 "Android" and the other
     * extras empty.
     */
    public String quantity = "1";
    public String total;
    public String asPDF = "0";

    public String extra1 = "Android";
    public String extra2 = "";
    public String extra3 = "";

    public String shippingPrice;
    public String deliveryPrice = "0";
    public String albumPrice;
    public String moreDetails;
    public String building;
    public String street;
    public String floor;
    public String city;

    public String couponCode;
    public double couponValue;
    public String couponType;
    public boolean isCouponValid;

    /**
     * Theme and size stay null until their setters are called.
     */
    private Theme theme;
    private PicsatiSize size;

    public WeDoItForYouModel() {

    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setSize(PicsatiSize size) {
        this.size = size;
    }

    public PicsatiSize getSize() {
        return size;
    }
}
