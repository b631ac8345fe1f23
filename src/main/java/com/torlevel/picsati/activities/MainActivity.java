/*
 * Runs the home screen: a CategoriesFragment filled by three chained GET requests, a side drawer
 * rebuilt each time it opens, and a toolbar with a cart badge and a home item. Screens reached
 * from the home list or the drawer are pushed on the fragment back stack by showFragment, and
 * goHome pops them all. Each onResume refreshes the badge. When the shared flag says photos are
 * waiting and no upload is running, it also starts uploadPhotos. uploadPhotos compresses, posts
 * and marks one photo at a time, then calls itself until none is left. uploadingPhotos keeps a
 * resume from starting a second chain.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.PicsatiMenuAdapter;
import com.torlevel.picsati.fragments.CategoriesFragment;
import com.torlevel.picsati.fragments.ContactUsFragment;
import com.torlevel.picsati.fragments.MainFragment;
import com.torlevel.picsati.fragments.SubCategoriesFragment;
import com.torlevel.picsati.helpers.DBHelper;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.ImageCompressionAsyncTask;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.Category;
import com.torlevel.picsati.models.CategoryListItem;
import com.torlevel.picsati.models.CategoryListItemType;
import com.torlevel.picsati.models.OnRefreshListener;
import com.torlevel.picsati.models.PhonePhoto;
import com.torlevel.picsati.models.PicsatiMenuItem;
import com.torlevel.picsati.models.Product;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start: the home catalogue, the side menu, the screens reached from it, and the upload of
 * the photos an "upload pictures" or "we do it for you" order left behind.
 */
public class MainActivity extends BaseActivity implements OnRefreshListener {

    /**
     * The only home fragment. Its list and adapter are refilled in place by
     * fillCategoriesFragment.
     */
    CategoriesFragment categoriesFragment;
    DrawerLayout drawerLayout;
    ListView menuListView;
    PicsatiMenuAdapter menuAdapter;
    /**
     * Shared with the drawer adapter and rebuilt in place by showMenu. Click positions index
     * straight into it.
     */
    ArrayList<PicsatiMenuItem> menuItems = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu and null until the menu is built, which is why setupBadge checks
     * it.
     */
    TextView textCartItemCount;
    /**
     * Read only by onCreateOptionsMenu, so a change shows once invalidateOptionsMenu rebuilds the
     * menu.
     */
    boolean homeOptionVisible = false;
    /**
     * True while an upload chain is in flight. It is set false when the chain finds nothing left,
     * fails to compress, or gets an error reply.
     */
    boolean uploadingPhotos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        findViewById(R.id.toolbar_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuListView = (ListView) findViewById(R.id.menu_list);
        menuAdapter = new PicsatiMenuAdapter(this);
        menuAdapter.setMenuItems(menuItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuItemClicked(menuItems.get(position));
            }
        });

        categoriesFragment = new CategoriesFragment();
        categoriesFragment.setOnRefreshListener(this);
        // The home fragment is added without a back-stack entry, so popping every entry always
        // lands back on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, categoriesFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupBadge();

        // Skipped while a chain is already running; otherwise each resume during an upload would
        // start a parallel chain over the same photos.
        if (!uploadingPhotos && PicsatiSharedClass.getInstance().shouldUploadPhotos(this)) {
            uploadPhotos();
        }
    }

    @Override
    public void onSwipeToRefresh() {
        reloadCategoriesFragment();
    }

    /**
     * Loads the categories, then the featured and then the trending products, and fills the home
     * list with the featured row, the trending row, the photo books row and the categories.
     */
    public void reloadCategoriesFragment() {
        // One loader covers all three requests. It is hidden either in fillCategoriesFragment or
        // in HomeRequestResult.onError. Each request starts only after the previous one answers,
        // so a failure at any stage skips the rest.
        showLoader();
        // The anonymous TypeToken subclass keeps the generic element type so Gson can parse a list
        // of Category.
        Type categoriesType = new TypeToken<ArrayList<Category>>() {
        }.getType();
        Requester.makeGetRequest(this, PicsatiConstants.getCategoriesService(), null, false, categoriesType, new HomeRequestResult() {
            @Override
            public void onResponse(ArrayList response, Object data) {
                // The parsed list arrives in data; the raw response is not used.
                final ArrayList<Category> categories = (ArrayList<Category>) data;
                loadSpecialProducts(PicsatiConstants.getFeaturedService(), new HomeRequestResult() {
                    @Override
                    public void onResponse(ArrayList response, Object data) {
                        final ArrayList<Product> featured = (ArrayList<Product>) data;
                        loadSpecialProducts(PicsatiConstants.getTrendingService(), new HomeRequestResult() {
                            @Override
                            public void onResponse(ArrayList response, Object data) {
                                // categories and featured were captured as final locals by the
                                // outer callbacks, so all three lists meet here.
                                fillCategoriesFragment(categories, featured, (ArrayList<Product>) data);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadSpecialProducts(String url, RequesterResult result) {
        Type productsType = new TypeToken<ArrayList<Product>>() {
        }.getType();
        Requester.makeGetRequest(this, url, null, false, productsType, result);
    }

    private void fillCategoriesFragment(ArrayList<Category> categories, ArrayList<Product> featured, ArrayList<Product> trending) {
        PicsatiSharedClass.getInstance().setFeaturedProducts(featured);
        PicsatiSharedClass.getInstance().setTrendingProducts(trending);

        // The fragment's own list is cleared and refilled rather than replaced, and its adapter is
        // then told to redraw.
        ArrayList<CategoryListItem> items = categoriesFragment.categoryListItems;
        items.clear();
        items.add(new CategoryListItem(CategoryListItemType.CategoryListItemTypeFeatured, featured));
        items.add(new CategoryListItem(CategoryListItemType.CategoryListItemTypeTrending, trending));
        items.add(new CategoryListItem(CategoryListItemType.CategoryListItemTypeRegularBook));
        for (Category category : categories) {
            items.add(new CategoryListItem(CategoryListItemType.CategoryListItemTypeCategory, category));
        }
        categoriesFragment.categoriesAdapter.notifyDataSetChanged();
        // The loader ends only after the list is filled, so the user never sees a half-built home
        // list.
        hideLoader();
    }

    /**
     * A home request whose map answer is not expected and whose error ends the reload.
     */
    private abstract class HomeRequestResult implements RequesterResult {
        @Override
        public void onResponse(HashMap response, Object data) {
            // A map-shaped reply counts as a failure here. It goes through onError, which also
            // hides the loader.
            onError("An error has occurred");
        }

        @Override
        public void onError(String errorMessage) {
            hideLoader();
            Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void categoryClicked(CategoryListItem categoryListItem) {
        SubCategoriesFragment fragment = new SubCategoriesFragment();
        // The fragment receives its id, name and image through plain fields before it is shown.
        fragment.categoryId = categoryListItem.id;
        fragment.categoryName = categoryListItem.name;
        fragment.categoryImage = categoryListItem.image;
        setTitle(categoryListItem.name);
        showFragment(fragment);
    }

    public void goToProductsFromSpecialCategory(PicsatiSharedClass.SpecialCategoryType specialCategoryType, CategoryListItem categoryListItem) {
        Intent intent = new Intent(this, ProductsActivity.class);
        intent.putExtra("isSpecial", true);
        // The enum is passed as a Serializable extra. Only the item's name goes along with it, no
        // id.
        intent.putExtra("specialType", specialCategoryType);
        intent.putExtra("categoryName", categoryListItem.name);
        startActivity(intent);
    }

    public void goToRegularBookFragment() {
        setTitle("Albums & Photo Books");
        showFragment(new MainFragment());
    }

    /**
     * Every pushed screen makes the home item visible and gets a back-stack entry, so back returns
     * to the screen before it.
     */
    private void showFragment(Fragment fragment) {
        showHomeOptionMenu();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void goHome() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the home
        // fragment from onCreate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setTitle(R.string.app_name);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise normal handling pops a fragment or leaves
        // the activity, and once the stack is empty the title goes back to the app name.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.app_name);
            }
        }
    }

    public void hideHomeOptionMenu() {
        homeOptionVisible = false;
        invalidateOptionsMenu();
    }

    public void showHomeOptionMenu() {
        homeOptionVisible = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        // The cart item uses a custom action view, which takes the clicks, so they are forwarded
        // to onOptionsItemSelected by hand.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        // The badge view exists only after this inflation, so the count is set here as well as in
        // onResume.
        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        final MenuItem menuHomeItem = menu.findItem(R.id.action_home);
        // Re-read on every rebuild triggered by showHomeOptionMenu or hideHomeOptionMenu.
        menuHomeItem.setVisible(homeOptionVisible);
        MenuItemCompat.getActionView(menuHomeItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuHomeItem);
            }
        });
        return true;
    }

    private void setupBadge() {
        if (textCartItemCount != null) {
            // The count is read from the database on each call, so returning from the cart or from
            // checkout shows the current number.
            textCartItemCount.setText(String.valueOf(DBQuery.getInstance(this).getCartCount()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            goHome();
            return true;
        } else if (id == R.id.action_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the side menu: a welcome row with the user's name, then home, photo books, cart,
     * contact us and login or logout.
     */
    public void showMenu() {
        boolean loggedIn = PicsatiSharedClass.getInstance().isLoggedIn(this);
        menuItems.clear();
        // Seven rows either way: the welcome row, a blank row, four fixed entries, and Logout when
        // logged in or Login otherwise.
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.WELCOME, "Welcome, "
                + (loggedIn ? PicsatiSharedClass.getInstance().getUserFullName(this) : "Guest")));
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.EMPTY, ""));
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.HOME, "Home"));
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.PHOTO_BOOKS, "Albums & Photo Books"));
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.CART, "Cart"));
        menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.CONTACT_US, "Contact us"));
        if (loggedIn) {
            menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.LOGOUT, "Logout"));
        } else {
            menuItems.add(new PicsatiMenuItem(PicsatiMenuItem.MenuItemType.LOGIN, "Login"));
        }
        menuAdapter.notifyDataSetChanged();
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Rows without an action, such as the welcome and blank rows, reach default and return early,
     * so the drawer stays open. Every handled row closes it at the end.
     */
    private void menuItemClicked(PicsatiMenuItem item) {
        switch (item.type) {
            case HOME:
                goHome();
                break;
            case PHOTO_BOOKS:
                goToRegularBookFragment();
                break;
            case CART:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case CONTACT_US:
                setTitle("Contact us");
                showFragment(new ContactUsFragment());
                break;
            case LOGIN:
                startActivity(new Intent(this, SignupActivity.class));
                break;
            case LOGOUT:
                // Stored user info is cleared, but the drawer rows stay as built until the next
                // showMenu, which then shows Guest and Login.
                PicsatiSharedClass.getInstance().removeUserInfo(this);
                Toast.makeText(this, "You are logged out", Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Sends the stored photos that are not uploaded yet, one after the other, each compressed and
     * marked uploaded with the name the server gives it. The flag is cleared when none is left.
     */
    private void uploadPhotos() {
        PhonePhoto next = null;
        // The unuploaded photos are read afresh on every call. Once updatePhoto stores "1" and the
        // server's name for a photo, the next call moves on to the next photo.
        for (PhonePhoto photo : DBHelper.getInstance(this).getAllUnuploadedPhotos()) {
            // A photo stored for an album that was never created has nowhere to go.
            if (photo.getAlbumId() != null) {
                next = photo;
                break;
            }
        }
        // Nothing left, or only photos without an album: the shared flag is cleared so later
        // resumes stop starting uploads.
        if (next == null) {
            uploadingPhotos = false;
            PicsatiSharedClass.getInstance().setShouldUploadPhotos(this, false);
            return;
        }
        // Set before the async work starts, so a resume during compression or the request does not
        // start another chain.
        uploadingPhotos = true;
        final PhonePhoto photo = next;
        // Compression runs off the UI thread and onPostExecute returns on it. A null result stops
        // the chain but leaves the shared flag set, so the next onResume tries again.
        new ImageCompressionAsyncTask(this) {
            @Override
            protected void onPostExecute(byte[] bytes) {
                if (bytes == null) {
                    uploadingPhotos = false;
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("albumId", photo.getAlbumId());
                params.put("index", String.valueOf(photo.getPhotoIndex()));
                params.put("total", String.valueOf(photo.getTotalPhotos()));
                // NO_WRAP keeps the Base64 text on one line, with no newline characters inside the
                // form value.
                params.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
                // The hash is taken over the same album id sent above.
                params.put("hash", PicsatiSharedClass.getInstance().getMD5HashFromString(photo.getAlbumId()));
                Requester.makePOSTRequest(MainActivity.this, PicsatiConstants.saveMobileAlbumImageService(), params, null, new RequesterResult() {
                    @Override
                    public void onResponse(HashMap response, Object data) {
                        DBHelper.getInstance(MainActivity.this).updatePhoto(photo.getPhotoID(), photo.getPhotoUri(),
                                photo.getAlbumId(), "1", response.get("name").toString());
                        // The chain continues through callbacks rather than the call stack: this
                        // call returns long before the next reply arrives.
                        uploadPhotos();
                    }

                    @Override
                    public void onResponse(ArrayList response, Object data) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error the chain stops but the shared flag stays set, so the next
                        // onResume starts again from the first unuploaded photo.
                        uploadingPhotos = false;
                        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.execute(photo.getPhotoUri());
    }
}
