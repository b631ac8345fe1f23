/*
 * Lists a product's configurable options, inflating a different row for each option type: variants
 * as a checkbox row, text boxes as an input field, and buttons as an image-or-label row.
 * setOptions supplies the options and the product, and resets textBoxes. textBoxes maps each
 * position to its typed text, so input survives when rows are rebuilt. imageBytes is a Base64
 * image, set from outside, that button rows show. Every getView inflates a new row, so state lives
 * only in these fields and in the product's selectedVariant.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.models.Product;
import com.torlevel.picsati.models.ProductOption;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductOptionsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ProductOption> options;
    private Product product;
    /**
     * Typed text keyed by adapter position; it is public so the owner can collect the entries, and
     * each setOptions call replaces it with an empty map.
     */
    public HashMap<Integer,String> textBoxes;
    /**
     * Base64-encoded image that button rows show in place of their label when it is non-empty.
     */
    public String imageBytes;

    public ProductOptionsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Must run before the list is shown, since getCount reads options and TextBox rows write into
     * textBoxes.
     */
    public void setOptions(ArrayList<ProductOption> arrayOptions, Product p) {

        options = arrayOptions;
        product = p;
        textBoxes = new HashMap<>();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ProductOption option = options.get(position);
        switch (option.optionType){
            case Variant:{
                Log.v("Taleb","Variant");

                view = inflater.inflate(R.layout.cell_product_option_checkbox, parent, false);
                ImageView checkbox = (ImageView)view.findViewById(R.id.checkbox);
                TextView textView = (TextView) view.findViewById(R.id.textView);

                textView.setText(option.productVariant.name);
                int resource;
                // A variant is checked when its id equals the selected variant's id; with no
                // selected variant every row shows unchecked.
                if (product.selectedVariant != null && product.selectedVariant.id == option.productVariant.id){
                    resource = R.drawable.checked_box;
                }else {
                    resource = R.drawable.unchecked_box;
                }

                Bitmap bitmap = AsyncBitmapLoader.decodeSampledBitmapFromResource(mContext.getResources(), resource, 30, 30);
                checkbox.setImageBitmap(bitmap);
            }
            break;
            case TextBox:{
                Log.v("Taleb","TextBox");
                view = inflater.inflate(R.layout.cell_product_textbox, parent, false);

                final TextInputEditText text = (TextInputEditText)view.findViewById(R.id.text_box);
                TextInputLayout textInputLayout = (TextInputLayout)view.findViewById(R.id.text_input);
                textInputLayout.setHint(option.productTextBox.name);

                // The watcher is attached before the stored text is restored, so setText below
                // fires onTextChanged and writes the same string back under this position, leaving
                // the map unchanged.
                text.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {}

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        textBoxes.put(position, s.toString());
                    }
                });

                // Rows are inflated fresh on every call, so text in a row scrolled off screen
                // would be lost without restoring it from the map here.
                if (textBoxes.containsKey(position)){
                    String s = textBoxes.get(position);
                    Log.v("Taleb","Old text: " + s);
                    text.setText(s);
                }
            }
            break;
            case Button:{
                Log.v("Taleb","Button");
                view = inflater.inflate(R.layout.cell_product_button, parent, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                TextView textView = (TextView)view.findViewById(R.id.textView);

                textView.setText(option.productButton.name);

                // The Base64 string is decoded to raw bytes and then to a bitmap; when it is null
                // or empty the image is cleared and the label shown instead.
                if (imageBytes != null && imageBytes.length() > 0){
                    byte[] imageAsBytes = Base64.decode(imageBytes.getBytes(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    imageView.setImageBitmap(decodedByte);
                    textView.setVisibility(View.GONE);
                }else {
                    imageView.setImageBitmap(null);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            break;
        }

        return view;
    }
}
