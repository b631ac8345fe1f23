/*
 * Lists products in a grid, taken either from a featured or trending list held by
 * PicsatiSharedClass or from a GET request for one subcategory. onCreate picks the source from the
 * "isSpecial" extra and gives the list to the adapter. For a request, the list starts empty and
 * the response callback refills that same list in place and notifies the adapter. A tap opens
 * ProductDetailsActivity with the tapped product, and the itemClicked flag, cleared in onResume,
 * stops repeated taps from opening it more than once. The toolbar menu shows a cart badge and
 * links to the home and cart screens.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.gson.reflect.TypeToken;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.ProductsAdapter;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.Product;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    String categoryName;
    String subCategoryName;
    GridView gridView;
    ArrayList<Product> products;
    ProductsAdapter productsAdapter;
    /**
     * Chooses where products come from: the shared special lists when true, the products service
     * otherwise.
     */
    boolean isSpecialCategory;
    TextView textCartItemCount;

    /**
     * Id sent to the products service; it is 0 when the "subcategoryId" extra is missing.
     */
    int subCategoryId;
    /**
     * Set by the first grid tap and cleared in onResume, so only one details screen opens per
     * visit.
     */
    boolean itemClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        this.gridView = (GridView) findViewById(R.id.gridview);

        // On the special path the category name also serves as the title and the logged name.
        isSpecialCategory = this.getIntent().getBooleanExtra("isSpecial", false);
        if (isSpecialCategory == true) {
            categoryName = this.getIntent().getStringExtra("categoryName");
            subCategoryName = categoryName;

            Bundle bundle = this.getIntent().getExtras();
            // The special type is read as an enum from the extras; the two cases shown assign
            // products, and any other value leaves the field unassigned.
            PicsatiSharedClass.SpecialCategoryType specialCategoryType = (PicsatiSharedClass.SpecialCategoryType) bundle.get("specialType");
            switch (specialCategoryType) {
                case SpecialCategoryTypeFeatured:
                    products = PicsatiSharedClass.getInstance().getFeaturedProducts();
                    break;
                case SpecialCategoryTypeTrending:
                    products = PicsatiSharedClass.getInstance().getTrendingProducts();
                    break;
            }
        } else {
            this.subCategoryId = this.getIntent().getIntExtra("subcategoryId", 0);
            this.subCategoryName = this.getIntent().getStringExtra("subcategoryName");
            this.categoryName = this.getIntent().getStringExtra("categoryName");

            // The list is created before the request so that the adapter and the callback hold the
            // same object; the callback must clear and refill it rather than assign a new list.
            this.products = new ArrayList<>();
            this.fetchProducts();
        }

        productsAdapter = new ProductsAdapter(this);
        productsAdapter.setProducts(products);

        gridView.setAdapter(productsAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on return lets a tap open a product again.
        itemClicked = false;
        setTitle(subCategoryName);
        // The badge is refreshed on every return, for example after items were added on the
        // details screen.
        setupBadge();

        String userName = "Unknown";
        if (PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            userName = PicsatiSharedClass.getInstance().getUserFullName(this);
        }

        logEnteredToSubcategoryEvent(subCategoryName, userName);
    }

    public void logEnteredToSubcategoryEvent(String subCategoryName, String userName) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("SubCategoryName", subCategoryName);
        eventBundle.putString("UserName", userName);
        PicsatiSharedClass.getInstance().logger.logEvent("Entered To Subcategory", eventBundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        final MenuItem menuHomeItem = menu.findItem(R.id.action_home);
        View actionHomeView = MenuItemCompat.getActionView(menuHomeItem);
        actionHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuHomeItem);
            }
        });

        return true;
    }

    private void setupBadge() {

        // onResume can run before onCreateOptionsMenu has set the badge view, so the count is
        // skipped until the menu exists.
        if (textCartItemCount == null) {
            return;
        }
        int cartProductsCount = DBQuery.getInstance(this).getCartCount();
        textCartItemCount.setText(String.valueOf(cartProductsCount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            // Returns to an existing MainActivity with the activities above it cleared, and closes
            // this screen.
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.finish();
            return true;
        } else if (id == R.id.action_cart) {
            final Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchProducts() {
        // The TypeToken captures ArrayList<Product> so that the response can be parsed as a list
        // of products; it arrives as the second argument of the ArrayList callback.
        Type responseType = new TypeToken<ArrayList<Product>>() {
        }.getType();
        Requester.makeGetRequest(this, PicsatiConstants.getProductsService(subCategoryId), null, false, responseType, new RequesterResult(){

            @Override
            public void onResponse(HashMap response, Object result) {

            }

            @Override
            public void onResponse(ArrayList response, Object result) {
                Log.v("fetchProducts", "Response: " + response.toString());
                ArrayList<Product> products = (ArrayList<Product>)result;
                // The items are copied into the shared list instead of replacing it, so the
                // adapter sees them after notifyDataSetChanged.
                ProductsActivity.this.products.clear();
                ProductsActivity.this.products.addAll(products);
                productsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // Errors are only logged, so on failure the grid stays empty.
                Log.v("fetchProducts", "Error: " + error);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the first tap until the next onResume starts the details screen. The product goes
        // as a Parcelable extra, and the subcategory name goes under "categoryName", where the
        // details screen uses it as its title.
        if (itemClicked == false) {
            itemClicked = true;
            Intent productDetailsIntent = new Intent(this, ProductDetailsActivity.class);
            productDetailsIntent.putExtra("product", products.get(i));
            productDetailsIntent.putExtra("categoryName", subCategoryName);
            startActivity(productDetailsIntent);
        }
    }
    @Override
    public void setTitle(CharSequence title) {
        // The toolbar is set up again on each call, with the navigation arrow wired to
        // onBackPressed and the given title applied last.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(title);
    }
}
