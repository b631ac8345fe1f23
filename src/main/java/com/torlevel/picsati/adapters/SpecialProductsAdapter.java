/*
 * Shows at most the first four products from the list set through setProducts. It uses the same
 * cell layout and binding as the full product grid: rows are recycled through a holder in the view
 * tag, and each row shows the product's image, name and minimum-price text.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.ImageDownloader;
import com.torlevel.picsati.models.Product;

import java.util.ArrayList;

public class SpecialProductsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Product> items;

    public class ProductViewHolder {
        public ImageView imageView;
        public TextView productNameText;
        public TextView productPriceText;
    }

    public SpecialProductsAdapter(Context context) {
        mContext = context;
    }

    public void setProducts(ArrayList<Product> products) {

        items = products;
    }

    @Override
    public int getCount() {
        // Caps the list at four rows: ten products show positions 0 to 3, while three products
        // show all three.
        if (items.size() > 4) {
            return 4;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Product product = items.get(i);
        final ProductViewHolder viewHolder;

        if (view == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_product, viewGroup, false);

            viewHolder = new ProductViewHolder();

            viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
            viewHolder.productNameText = (TextView)view.findViewById(R.id.product_name_text);
            viewHolder.productPriceText = (TextView)view.findViewById(R.id.product_price_text);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ProductViewHolder) view.getTag();
        }

        // An empty or missing thumbnail is replaced with the first image and written back into the
        // Product, so it stays set for later binds.
        if ((product.thumbnail == null || product.thumbnail.isEmpty()) && product.images != null && product.images.size() > 0){

            product.thumbnail = product.images.get(0);
        }

        // Glide loads the image on Lollipop and later; older releases fall back to an
        // ImageDownloader task for the same URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(mContext)
                    .load(product.thumbnail)
                    .into(viewHolder.imageView);
        } else {
            new ImageDownloader(viewHolder.imageView).execute(product.thumbnail);
        }

        viewHolder.productNameText.setText(product.name);
        viewHolder.productPriceText.setText(product.min_price_text);

        return view;
    }
}
