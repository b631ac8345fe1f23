/*
 * Shows one product from the launching intent, lets the user pick a variant, fill its text fields
 * and attach a gallery picture, and then saves the choice as a cart row. onCreate reads the
 * product, calls addCommentVariant on it and builds the views once through loadViews. When
 * variants exist it selects the first and calls reloadViews, which rebuilds the image pager and
 * the option list for that variant. A tap on the option list either switches the variant or opens
 * the picture chooser; a picked picture is decoded, saved off the main thread, compressed and
 * handed to the options adapter as Base64. addToCartButtonClicked reads the selected variant, the
 * adapter's text entries and the saved image path, so these must be set before it runs.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.ProductImagesViewPagerAdapter;
import com.torlevel.picsati.adapters.ProductOptionsAdapter;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.FullLengthListView;
import com.torlevel.picsati.helpers.ImageCompressionAsyncTask;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.CartOptionRecord;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.ProductButton;
import com.torlevel.picsati.models.ProductOption;
import com.torlevel.picsati.models.ProductTextBox;
import com.torlevel.picsati.models.ProductVariant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ProductDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Product from the "product" extra; its selectedVariant field is the current choice that
     * reloadViews, onItemClick and the cart code all read.
     */
    Product product;
    String categoryName;

    TextView productName;
    TextView productDescription;
    TextView productPriceText;
    FullLengthListView optionsListView;
    Button addToCartButton;
    Button buyNowButton;
    ScrollView scrollView;

    ProductOptionsAdapter optionsAdapter;
    ProductImagesViewPagerAdapter imagesViewPagerAdapter;
    TextView textCartItemCount;
    ViewPager mImageViewPager;
    /**
     * Backing list for the image pager; reloadViews refills this same list in place before it sets
     * a new pager adapter.
     */
    ArrayList<String> selectedImages;
    /**
     * Rows of the options list in order: one per variant, then one per text box of the selected
     * variant, then at most one button row. onItemClick and the cart code look rows up here by
     * list position.
     */
    ArrayList<ProductOption> productOptions;


    /**
     * Request code that links the chooser started in selectPictureFromGallery to its result in
     * onActivityResult.
     */
    final int PICK_IMAGE = 101;
    /**
     * Target URI for the saved picture; null means the next save creates a new one, and adding a
     * button row to the cart sets it back to null.
     */
    Uri selectedImageUri;
    /**
     * volatile makes the path written on the background thread visible to the main-thread read in
     * addToCartButtonClicked.
     */
    volatile String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        product = getIntent().getParcelableExtra("product");
        // addCommentVariant runs before any view or option row is built from the product.
        product.addCommentVariant();
        categoryName = getIntent().getStringExtra("categoryName");

        addToCartButton = findViewById(R.id.addToCartButton);
        buyNowButton = findViewById(R.id.buyNowButton);
        scrollView = findViewById(R.id.scrollView);

        this.loadViews();
        // With no variants, nothing is selected and reloadViews is skipped, because it
        // dereferences product.selectedVariant at once; adding to the cart then only shows the
        // "Please select" toast.
        if (product.variants != null && product.variants.size() > 0) {
            product.selectedVariant = product.variants.get(0);
            this.reloadViews();
        }

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCartButtonClicked();
            }
        });
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNowButtonClicked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(categoryName);

        // The analytics event uses "Unknown" when no user is logged in.
        String userName = "Unknown";
        if (PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            userName = PicsatiSharedClass.getInstance().getUserFullName(this);
        }

        logEnteredToProductDetailsEvent(product.name, userName);
    }

    public void logEnteredToProductDetailsEvent(String productName, String userName) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("ProductName", productName);
        eventBundle.putString("UserName", userName);
        PicsatiSharedClass.getInstance().logger.logEvent("Entered To Product Details", eventBundle);
    }

    private void loadViews() {
        // Starts with the product-level images; reloadViews later swaps in the selected variant's
        // own images.
        selectedImages = new ArrayList<>(product.images);
        mImageViewPager = findViewById(R.id.pager);
        optionsListView = findViewById(R.id.optionsListView);

        imagesViewPagerAdapter = new ProductImagesViewPagerAdapter(this, selectedImages);
        mImageViewPager.setAdapter(imagesViewPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(mImageViewPager, true);
        // The page dots are hidden when there is exactly one variant; the count of images is not
        // checked.
        if (product.variants.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        productName = findViewById(R.id.product_name);
        productPriceText = findViewById(R.id.product_price_text);
        productDescription = findViewById(R.id.product_description);

        productName.setText(product.name);
        productDescription.setText(product.description);
        productPriceText.setText(product.min_price_text);

        Log.d("Jordan", "Product name: " + product.name);
        Log.d("Jordan", "Product description: " + product.description);


        // One row per variant; text-box and button rows are only added by reloadViews for a
        // selected variant.
        productOptions = new ArrayList<>();
        for (ProductVariant productVariant : product.variants) {
            ProductOption productOption = new ProductOption(productVariant);
            productOptions.add(productOption);
        }

        optionsAdapter = new ProductOptionsAdapter(this);
        optionsAdapter.setOptions(productOptions, product);
        optionsListView.setAdapter(optionsAdapter);
        optionsListView.setOnItemClickListener(this);
    }

    /**
     * Rebuilds everything that depends on product.selectedVariant, which must be non-null. Images
     * come from the variant when it has at least one, otherwise from the product; for example, a
     * variant with an empty image list shows the product's images.
     */
    public void reloadViews() {
        selectedImages.clear();

        if (product.selectedVariant.images != null && product.selectedVariant.images.size() != 0) {
            selectedImages.addAll(product.selectedVariant.images);
        } else {
            selectedImages.addAll(product.images);
        }

        // A new adapter is set rather than notifying the old one, so the pager rebuilds its pages
        // from the refilled list.
        imagesViewPagerAdapter = new ProductImagesViewPagerAdapter(this, selectedImages);
        mImageViewPager.setAdapter(imagesViewPagerAdapter);

        // The rows are rebuilt from scratch, so the text-box and button rows of the previous
        // variant disappear. The order of variants, then text boxes, then the button matters,
        // because the cart code maps text entries back to rows by position.
        productOptions.clear();
        for (ProductVariant productVariant : product.variants) {
            ProductOption productOption = new ProductOption(productVariant);
            productOptions.add(productOption);
        }

        if (product.selectedVariant != null && product.selectedVariant.textboxes != null) {
            for (String name : product.selectedVariant.textboxes) {
                ProductTextBox productTextBox = new ProductTextBox(name, product.selectedVariant.id);
                ProductOption productOption = new ProductOption(productTextBox);
                productOptions.add(productOption);
            }
        }

        // Description and price now follow the variant, replacing the product-level values set in
        // loadViews.
        productDescription.setText(product.selectedVariant.description);
        productPriceText.setText(product.selectedVariant.price_text);

        // A button row is added only when the variant's button label is non-empty; tapping it
        // opens the picture chooser.
        if (product.selectedVariant != null && product.selectedVariant.button != null) {
            if (!product.selectedVariant.button.isEmpty()) {
                ProductButton productButton = new ProductButton(product.selectedVariant.button, product.selectedVariant.id);
                ProductOption productOption = new ProductOption(productButton);
                productOptions.add(productOption);
            }
        }

        Log.v("Jordan", "productOptions size: " + productOptions.size());
        optionsAdapter.notifyDataSetChanged();

        // Scroll back to the top once the list has been laid out again
        final Handler handler = new Handler();
        // new Handler() binds to the looper of the calling thread, which is the main thread here,
        // so the delayed scroll runs on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes productOptions directly. Variant rows switch the selection and
        // rebuild the views, Button rows start the picker, and rows of any other type do nothing
        // here.
        ProductOption productOption = productOptions.get(position);
        switch (productOption.optionType) {
            case Variant:
                product.selectedVariant = productOption.productVariant;
                this.reloadViews();
                break;
            case Button:
                this.selectPictureFromGallery();
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The toolbar is installed as the action bar again on every call, and onResume calls this
        // each time, with the navigation arrow wired to onBackPressed.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.main, menu);

        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so each
        // view forwards its own MenuItem.
        final MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // textCartItemCount is only assigned here, so the badge can be updated only once the menu
        // exists.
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

    /**
     * Shows the current number of cart rows as read from the database.
     */
    private void setupBadge() {
        int cartProductsCount = DBQuery.getInstance(this).getCartCount();
        textCartItemCount.setText(String.valueOf(cartProductsCount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and
            // removes the activities above it, and finish closes this one.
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

    private void selectPictureFromGallery() {
        final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickIntent.setType("image/*");

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent});
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(chooserIntent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // The picked image is decoded on the main thread. A picture that cannot be read is
            // reported, and the last picture stays chosen.
            try {
                final Uri uri = data.getData();
                InputStream stream = getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                // decodeStream returns null for data it cannot decode; that case becomes an
                // IOException so that the same catch shows the toast.
                if (bitmap == null) {
                    throw new IOException("Not a picture: " + uri);
                }
                loadAndSaveBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "The picture could not be opened", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saving runs off the main thread. The target URI is created once and reused until a cart row
     * takes the picture; the next pick then goes to a new file.
     */
    private void loadAndSaveBitmap(final Bitmap imageBitmap) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Until a cart row takes the picture, a second pick saves to the same URI as the
                // first.
                if (selectedImageUri == null) {
                    selectedImageUri = getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                }
                imagePath = saveBitmap(imageBitmap, selectedImageUri);
                // A null path from saveBitmap skips compression and leaves the adapter's image as
                // it was.
                if (imagePath != null) {
                    ImageCompressionAsyncTask asyncTask = new ImageCompressionAsyncTask(ProductDetailsActivity.this) {
                        @Override
                        protected void onPostExecute(byte[] imageInByte) {
                            Log.d("Jordan", "imageInByte.length = " + imageInByte.length);
                            String base64 = Base64.encodeToString(imageInByte, Base64.DEFAULT);
                            // The adapter gets the compressed bytes as Base64 text, while the cart
                            // row later stores imagePath, the saved file's path, not these bytes.
                            optionsAdapter.imageBytes = base64;
                            optionsAdapter.notifyDataSetChanged();

                            // Scroll back to the top once the list has been laid out again
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            }, 100);
                        }
                    };

                    asyncTask.execute(new String[]{imagePath});
                }
            }
        });
    }

    /**
     * Returns false only when no variant is selected; otherwise it inserts one cart row with
     * quantity 1 and returns true, which buyNowButtonClicked uses to decide whether to open the
     * cart.
     */
    private boolean addToCartButtonClicked() {

        if (product.selectedVariant == null) {
            Toast.makeText(this, "Please select your option for " + product.name, Toast.LENGTH_LONG).show();
            return false;
        }

        CartItem cartItem = new CartItem();
        cartItem.Quantity = 1;
        cartItem.ProductId = product.id;
        cartItem.CategoryId = product.category_id;
        cartItem.VariantId = product.selectedVariant.id;
        cartItem.Bought = false;
        cartItem.product = product;

        // Each key of the adapter's textBoxes map is a row position in productOptions and is used
        // to find the text box's name as the hint. For example, with two variants and one text
        // box, key 2 names that text box.
        for (Integer key : optionsAdapter.textBoxes.keySet()) {
            CartOptionRecord cartOptionRecord = new CartOptionRecord();
            cartOptionRecord.TextHint = productOptions.get(key).productTextBox.name;
            cartOptionRecord.Text = optionsAdapter.textBoxes.get(key);
            cartItem.optionRecords.add(cartOptionRecord);
        }

        // The image record takes whatever imagePath holds at this moment. Clearing
        // selectedImageUri makes the next save use a new URI, so later picks do not reuse this
        // row's target.
        if (product.selectedVariant.button != null && !product.selectedVariant.button.isEmpty()) {
            CartOptionRecord cartOptionRecord = new CartOptionRecord();
            cartOptionRecord.Image = imagePath;
            cartItem.optionRecords.add(cartOptionRecord);
            selectedImageUri = null;
        }

        DBQuery.getInstance(this).insertCart(cartItem);
        // The badge is refreshed from the database after the insert, so it counts the new row.
        textCartItemCount.setText("" + DBQuery.getInstance(this).getCartCount());
        Toast.makeText(this, "Added to your cart successfully!", Toast.LENGTH_LONG).show();

        // The same "Unknown" fallback as onResume is used for the analytics user name.
        String userName = "Unknown";
        if (PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            userName = PicsatiSharedClass.getInstance().getUserFullName(this);
        }
        logAddedToCartEvent(userName, product.name, product.selectedVariant.name);

        return true;
    }


    public void logAddedToCartEvent(String userName, String productName, String variantName) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("UserName", userName);
        eventBundle.putString("ProductName", productName);
        eventBundle.putString("VariantName", variantName);
        PicsatiSharedClass.getInstance().logger.logEvent("Added To Cart", eventBundle);
    }

    /**
     * Opens the cart only when the add succeeded, so a missing variant leaves the user on this
     * screen with the toast.
     */
    private void buyNowButtonClicked() {
        if (this.addToCartButtonClicked() == true) {
            final Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        }
    }
}
