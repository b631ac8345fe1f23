/*
 * Builds the full endpoint URLs for the shop and catalog services by joining a base URL with a
 * fixed path, and holds app-wide limits and keys. Shop endpoints go through getBaseURL, which
 * picks the live or staging base from the testing flag. Catalog endpoints always start from
 * AhmadLiveBaseURL. Both live bases are read once from system properties when the class loads, and
 * fall back to built-in defaults when those properties are not set.
 */
package com.torlevel.picsati.helpers;

public class PicsatiConstants {


    /**
     * This is a compile-time false, so getBaseURL always returns liveBaseURL. Setting it to true
     * routes every shop service to testingBaseURL.
     */
    static final boolean testing = false;
    static final String liveBaseURL = System.getProperty("picsati.shopBaseURL", "https://www.shop.example/index.php?r=");
    static final String testingBaseURL = "http://staging.example/Shop/index.php?r=";
    static final String getCategoriesURL = "categories";
    /**
     * The path ends with "?", so callers append a query pair directly. For example,
     * getProductsService(7) gives the catalog base followed by "products?category_id=7".
     */
    static final String getProductsURL = "products?";
    static final String WDFYSaveOrderURL = "weDoServices/saveOrder";
    static final String ProductsServicesSaveOrderURL = "productServices/saveOrder";
    static final String createMobileAlbumURL = "appServices/createMobileAlbum";
    static final String saveMobileAlbumImageURL = "appServices/saveMobileAlbumImage";
    static final String loginURL = "appServices/login";
    static final String forgetPasswordURL = "appServices/forgetPassword";
    static final String registerURL = "appServices/Register";
    static final String getShippingMethodPriceURL = "appServices/GetShippingMethodPrice";
    static final String getApplyCouponURL = "appServices/ApplyCoupon";
    static final String AhmadLiveBaseURL = System.getProperty("picsati.catalogBaseURL", "http://catalog.example/api/");

    public static final String resizedImageFileName = "/tmp.jpg";
    public static final int maximumImageToUploadSize = 2048;
    public static final int minimumWD4UImages = 1;
    public static final int minimumRecommendedWD4UImages = 15;
    public static final int maximumWD4UImages = 30;



    public static String createMobileAlbumService() {
        return getBaseURL() + createMobileAlbumURL;
    }

    public static String saveMobileAlbumImageService() {
        return getBaseURL() + saveMobileAlbumImageURL;
    }

    public static String WDFYSaveOrderService() {
        return getBaseURL() + WDFYSaveOrderURL;
    }

    public static String ProductsSaveOrderService() {
        return getBaseURL() + ProductsServicesSaveOrderURL;
    }

    public static String loginService() {
        return getBaseURL() + loginURL;
    }

    public static String forgetPasswordService() {
        return getBaseURL() + forgetPasswordURL;
    }
    public static String registerService() {
        return getBaseURL() + registerURL;
    }
    public static String getShippingMethodPriceService() {
        return getBaseURL() + getShippingMethodPriceURL;
    }
    public static String getApplyCouponService() {
        return getBaseURL() + getApplyCouponURL;
    }


    /**
     * Appends the parent id as a query string. For example, a parent_id of 3 gives
     * "categories?parent_id=3" after the catalog base.
     */
    public static String getSubCategoriesService(int parent_id) {
        return AhmadLiveBaseURL + getCategoriesURL + "?parent_id="+parent_id;
    }

    public static String getProductsService(int category_id) {
        return AhmadLiveBaseURL + getProductsURL + "category_id=" + category_id;
    }

    /**
     * Only the shop service builders call this, so the catalog builders ignore the testing flag
     * entirely.
     */
    private static String getBaseURL(){
        if (testing)
            return testingBaseURL;
        else
            return liveBaseURL;
    }

    public static String getCategoriesService() {
        return AhmadLiveBaseURL + getCategoriesURL;
    }

    public static String getFeaturedService() {
        return AhmadLiveBaseURL + getProductsURL + "featured" + "=1";
    }

    public static String getTrendingService() {
        return AhmadLiveBaseURL + getProductsURL + "trending" + "=1";
    }

    /**
     * PicsatiSharedClass.getMD5HashFromString prepends this value to its input before hashing.
     */
    public static String getHashKey() {
        return "HASH_KEY_PLACEHOLDER";
    }

    /**
     * This is the name of the SharedPreferences file where PicsatiSharedClass keeps the login
     * details and the photo upload flag.
     */
    public static String getLoginPreferencesKey() {
        return "LOGIN_PREF_KEY";
    }


    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1045;
}
