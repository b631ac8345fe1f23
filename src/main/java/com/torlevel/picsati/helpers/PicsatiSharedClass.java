/*
 * Holds process-wide app state behind a lazily created singleton: the current order models, fixed
 * lists of themes and sizes, the user's photo selection and its reordering, a bitmap memory cache,
 * and the featured and trending product lists. The photo selection keeps a path list for order and
 * a map from path to photo for lookup. Reordering works on a separate copy:
 * copySelectedPhotosPathsToArrangedArray must create it before interchangeSelectedPhotos runs, and
 * saveArrangedSelectedPhotos commits it. Login details and the upload flag are persisted
 * separately, in a private SharedPreferences file named by PicsatiConstants.
 */
package com.torlevel.picsati.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.facebook.appevents.AppEventsLogger;
import com.torlevel.picsati.models.CartCheckoutModel;
import com.torlevel.picsati.models.PhonePhoto;
import com.torlevel.picsati.models.PicsatiSize;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.SizeType;
import com.torlevel.picsati.models.Theme;
import com.torlevel.picsati.models.ThemeType;
import com.torlevel.picsati.models.UserInfo;
import com.torlevel.picsati.models.WeDoItForYouModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PicsatiSharedClass {

    public AppEventsLogger logger;
    private static PicsatiSharedClass instance;
    private WeDoItForYouModel weDoItForYouModel;
    private CartCheckoutModel cartCheckoutModel;
    private ArrayList<Theme> picsatiThemes;
    private ArrayList<PicsatiSize> picsatiSizes;
    /**
     * A value of -1 means nothing has been selected yet; setSelectedTheme and setSelectedSize
     * replace it.
     */
    private int selectedThemePosition = -1;
    private int selectedSizePosition = -1;
    private ArrayList<String> selectedPhotosPaths;
    /**
     * This stays null until copySelectedPhotosPathsToArrangedArray runs, and it holds the scratch
     * order while the user rearranges.
     */
    private ArrayList<String> selectedPhotosPaths_rearranged;
    /**
     * Keyed by photo URI, the same strings held in selectedPhotosPaths, so the two must always be
     * updated together.
     */
    private HashMap<String, PhonePhoto> selectedPhotos;
    private HashMap<SpecialCategoryType, ArrayList<Product>> specialCategories;

    public boolean completeOrderOnLoginSuccess;
    public boolean backFromLogin;
    public boolean weDoItForYou;

    /**
     * The constructor is private, so getInstance is the only way to obtain an object. It builds
     * every model and container up front so the getters never return null, except for the arranged
     * path list and the special category entries.
     */
    private PicsatiSharedClass() {
        prepareCartCheckoutModel();
        prepareWeDoItForYouModel();
        createMemoryCache();

        specialCategories = new HashMap<SpecialCategoryType, ArrayList<Product>>();
    }

    private void prepareCartCheckoutModel() {
        cartCheckoutModel = new CartCheckoutModel();
    }

    private void prepareWeDoItForYouModel() {

        selectedPhotosPaths = new ArrayList<>();
        selectedPhotos = new HashMap<String, PhonePhoto>();

        weDoItForYouModel = new WeDoItForYouModel();
        picsatiThemes = new ArrayList<Theme>();
        // The order of this list defines the positions stored in selectedThemePosition.
        picsatiThemes.add(new Theme(ThemeType.PureWhite));
        picsatiThemes.add(new Theme(ThemeType.Love));
        picsatiThemes.add(new Theme(ThemeType.Travel));
        picsatiThemes.add(new Theme(ThemeType.Family));
        picsatiThemes.add(new Theme(ThemeType.BabyGirl));
        picsatiThemes.add(new Theme(ThemeType.BabyBoy));
        picsatiThemes.add(new Theme(ThemeType.Celebration));
        picsatiThemes.add(new Theme(ThemeType.Wedding));
        picsatiThemes.add(new Theme(ThemeType.Angel));
        picsatiSizes = new ArrayList<PicsatiSize>();
        // setSelectedSize stores a position in this list, found via indexOf.
        picsatiSizes.add(new PicsatiSize(SizeType.SizePremium30x30));
        picsatiSizes.add(new PicsatiSize(SizeType.SizePremium20x20));
        picsatiSizes.add(new PicsatiSize(SizeType.SizeRegularA4));
        picsatiSizes.add(new PicsatiSize(SizeType.SizeRegular30x30));
    }

    private LruCache<String, Bitmap> mMemoryCache;

    private void createMemoryCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // For example, with a 256 MB heap limit, maxMemory is 262144 KB and the cache holds up to
        // 32768 KB of bitmaps, evicting the least recently used entries beyond that.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // For example, a bitmap of 4,000,000 bytes counts as 3906 against the kilobyte limit.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * For example, path "/a.jpg" with width 200 and height 300 gives "/a.jpg-200-300", so each
     * decoded size of the same file is cached separately.
     */
    public String getMemoryCachedImageKeyName(String path, int w, int h) {
        return path + "-" + w + "-" + h;
    }

    /**
     * Keeps the first bitmap stored under a key; a later bitmap for the same key is dropped rather
     * than replacing it. The lookup also marks an existing entry as recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public WeDoItForYouModel getWeDoItForYouModel() {
        return weDoItForYouModel;
    }

    public CartCheckoutModel getCartCheckoutModel() {
        return cartCheckoutModel;
    }

    /**
     * The position is stored as given and is not checked against picsatiThemes.
     */
    public void setSelectedTheme(Theme theme, int selectedThemePosition) {
        this.weDoItForYouModel.setTheme(theme);
        this.selectedThemePosition = selectedThemePosition;
    }

    public int getSelectedThemePosition() {
        return selectedThemePosition;
    }

    public int getSelectedSizePosition() {
        return selectedSizePosition;
    }

    /**
     * The position comes from indexOf, which relies on PicsatiSize equality. A size that is not in
     * picsatiSizes sets the position to -1.
     */
    public void setSelectedSize(PicsatiSize size) {
        this.weDoItForYouModel.setSize(size);
        this.selectedSizePosition = picsatiSizes.indexOf(size);
    }

    public ArrayList<Theme> getPicsatiThemes() {
        return picsatiThemes;
    }

    public ArrayList<PicsatiSize> getPicsatiSizes() {
        return picsatiSizes;
    }


    /**
     * Creates the instance on the first call only; later calls return the same object, so all
     * selections and models last for the life of the process.
     */
    public static PicsatiSharedClass getInstance() {
        if (instance == null) {
            instance = new PicsatiSharedClass();
        }
        return instance;

    }


    /**
     * Reads the flag, defaulting to "0" when it is absent. Whenever the flag is not "1", this also
     * calls DBHelper.deleteAllPhotos before returning false, so calling it has a side effect.
     */
    public boolean shouldUploadPhotos(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        String shouldUploadPhotos = preferences.getString("shouldUploadPhotos", "0");
        boolean res = !shouldUploadPhotos.equals("1");
        if (res)
            DBHelper.getInstance(context).deleteAllPhotos();
        return shouldUploadPhotos.equals("1");
    }

    public void setShouldUploadPhotos(Context context, boolean shouldUpload) {
        SharedPreferences preferences =
                context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shouldUploadPhotos", shouldUpload ? "1" : "0");
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }


    public void selectPhoto(PhonePhoto photo) {
        // Ignores a photo whose URI is already selected, so the list never holds duplicates and
        // keeps the order of first selection.
        if (!selectedPhotosPaths.contains(photo.getPhotoUri())) {
            selectedPhotosPaths.add(photo.getPhotoUri());
            selectedPhotos.put(photo.getPhotoUri(), photo);
        }
    }

    public void unselectPhoto(PhonePhoto photo) {
        selectedPhotosPaths.remove(photo.getPhotoUri());
        selectedPhotos.remove(photo.getPhotoUri());
    }

    /**
     * Swaps in new empty containers rather than clearing the old ones, so lists handed out earlier
     * keep their old contents. The arranged copy is left unchanged.
     */
    public void clearSelectedPhotos() {
        if (selectedPhotosPaths != null)
            selectedPhotosPaths = new ArrayList<>();
        if (selectedPhotos != null)
            selectedPhotos = new HashMap<String, PhonePhoto>();
    }

    public ArrayList<String> getSelectedPhotosPaths() {
        return selectedPhotosPaths;
    }

    public ArrayList<String> getSelectedPhotosPaths_Arranged() {
        return selectedPhotosPaths_rearranged;
    }

    /**
     * Takes a snapshot of the current order; later select or unselect calls do not change it, so
     * this must run again after the selection is edited.
     */
    public void copySelectedPhotosPathsToArrangedArray() {
        selectedPhotosPaths_rearranged = new ArrayList<>();
        for (int i = 0; i < selectedPhotosPaths.size(); i++) {
            selectedPhotosPaths_rearranged.add(selectedPhotosPaths.get(i));
        }
    }

    /**
     * Builds a new list in selection order by looking up each path in the map.
     */
    public ArrayList<PhonePhoto> getSelectedPhotos() {
        ArrayList<PhonePhoto> photos = new ArrayList<PhonePhoto>();
        for (String path : selectedPhotosPaths) {
            photos.add(selectedPhotos.get(path));
        }
        return photos;
    }

    /**
     * Moves one item and shifts the items between, rather than swapping two. For example,
     * [A,B,C,D] moved from 0 to 2 gives [B,C,A,D], and from 3 to 1 gives [A,D,B,C]; equal
     * positions leave the list unchanged. Both positions must be valid indices of the arranged
     * list.
     */
    public void interchangeSelectedPhotos(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            String temp = this.selectedPhotosPaths_rearranged.get(fromPosition);
            for (int i = fromPosition; i < toPosition; i++) {
                this.selectedPhotosPaths_rearranged.set(i, this.selectedPhotosPaths_rearranged.get(i + 1));
            }
            this.selectedPhotosPaths_rearranged.set(toPosition, temp);
        } else {
            String temp = this.selectedPhotosPaths_rearranged.get(fromPosition);
            for (int i = fromPosition; i > toPosition; i--) {
                this.selectedPhotosPaths_rearranged.set(i, this.selectedPhotosPaths_rearranged.get(i - 1));
            }
            this.selectedPhotosPaths_rearranged.set(toPosition, temp);
        }
    }

    /**
     * Writes the arranged order back over selectedPhotosPaths, index by index. The arranged list
     * must exist and be at least as long, which holds when it was copied after the last selection
     * change. The map needs no update because the same URIs are only reordered.
     */
    public void saveArrangedSelectedPhotos() {
        for (int i = 0; i < selectedPhotosPaths.size(); i++) {
            selectedPhotosPaths.set(i, selectedPhotosPaths_rearranged.get(i));
        }
    }

    /**
     * Stores the five profile fields under fixed keys, which are the same keys that removeUserInfo
     * deletes.
     */
    public void saveUserInfo(Context context, UserInfo ui) {
        SharedPreferences preferences =
                context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", ui.userId);
        editor.putString("email", ui.email);
        editor.putString("firstName", ui.firstName);
        editor.putString("lastName", ui.lastName);
        editor.putString("mobile", ui.mobile);
        editor.commit();
    }

    public void removeUserInfo(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("userId");
        editor.remove("email");
        editor.remove("firstName");
        editor.remove("lastName");
        editor.remove("mobile");
        editor.commit();
    }

    /**
     * Returns an empty string for a missing key, so after logout callers get empty strings rather
     * than null.
     */
    public String getValueForKey(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public String getUserEmail(Context context) {
        return getValueForKey(context, "email");
    }

    /**
     * When no names are stored, this returns a single space.
     */
    public String getUserFullName(Context context) {
        return getValueForKey(context, "firstName") + " " + getValueForKey(context, "lastName");
    }

    public String getUserID(Context context) {
        return getValueForKey(context, "userId");
    }

    /**
     * Prepends the key from PicsatiConstants.getHashKey to the input, then passes the result to
     * MD5.crypt.
     */
    public String getMD5HashFromString(String str) {
        return MD5.crypt(PicsatiConstants.getHashKey() + str);
    }

    public String getUserMobileNumber(Context context) {
        return getValueForKey(context, "mobile");
    }

    /**
     * Login state is inferred only from whether a non-empty email is stored.
     */
    public boolean isLoggedIn(Context context) {
        return getUserEmail(context).length() > 0;
    }

    public enum SpecialCategoryType {
        SpecialCategoryTypeFeatured,
        SpecialCategoryTypeTrending
    }

    /**
     * Returns null until setTrendingProducts has been called; the featured list behaves the same
     * way.
     */
    public ArrayList<Product> getTrendingProducts() {
        return specialCategories.get(SpecialCategoryType.SpecialCategoryTypeTrending);
    }

    public void setTrendingProducts(ArrayList<Product> trendingProducts) {
        specialCategories.put(SpecialCategoryType.SpecialCategoryTypeTrending, trendingProducts);
    }

    public ArrayList<Product> getFeaturedProducts() {
        return specialCategories.get(SpecialCategoryType.SpecialCategoryTypeFeatured);
    }

    public void setFeaturedProducts(ArrayList<Product> featuredProducts) {
        specialCategories.put(SpecialCategoryType.SpecialCategoryTypeFeatured, featuredProducts);
    }

}
