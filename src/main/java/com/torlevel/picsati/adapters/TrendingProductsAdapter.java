/*
 * Shows a short run of products as grid or list cells, at most four of them, each with a picture,
 * name, description and minimum price text. The caller hands over the product list with
 * setProducts, and the adapter then reads that same list on every count and bind. getView reuses
 * recycled cells through a holder kept in the view's tag, and picks the picture loader by Android
 * version.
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

public class TrendingProductsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays unset until setProducts is called, and getCount reads it directly, so the list must be
     * supplied before the adapter is attached to a view.
     */
    private ArrayList<Product> items;
    private LayoutInflater inflater;

    public TrendingProductsAdapter(Context c) {
        mContext = c;
    }

    public void setProducts(ArrayList<Product> products) {
        // Keeps the caller's list reference, so later changes to that list show up after a
        // data-set change is signalled.
        items = products;
    }

    @Override
    public int getCount() {
        // Caps the number of cells at four: seven products give 4 cells, three products give 3.
        if(items.size()>4) {
            return 4;
        }else{
            return items.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id, 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View itemView = view;
        ProductViewHolder viewHolder;

        Product product = items.get(i);

        // Inflates and looks up the child views only for a fresh cell; a recycled cell gets its
        // holder back from the tag instead.
        if (itemView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.cell_product_trending, viewGroup, false);

            viewHolder = new ProductViewHolder();
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            viewHolder.productNameText = (TextView) itemView.findViewById(R.id.product_name_text);
            viewHolder.productDescriptionText = (TextView) itemView.findViewById(R.id.product_description_text);
            viewHolder.productPriceText = (TextView) itemView.findViewById(R.id.product_price_text);

            itemView.setTag(viewHolder);
        } else {
            // If this is a reused view for the grid.
            viewHolder = (ProductViewHolder) itemView.getTag();
        }

        // When the thumbnail is missing or empty, the first image is used instead. This writes
        // into the shared Product object, so later binds of that product skip the check.
        if((product.thumbnail==null||product.thumbnail.isEmpty())&&product.images!=null&&product.images.size()>0){
            product.thumbnail = product.images.get(0);
        }

        // Glide loads the picture on API 21 and up; older versions start a new ImageDownloader
        // task on every bind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(mContext).load(product.thumbnail).into(viewHolder.imageView);
        }else{
            ImageDownloader imageDownloader = new ImageDownloader(viewHolder.imageView);
            imageDownloader.execute(product.thumbnail);
        }

        viewHolder.productNameText.setText(product.name);
        // A null description is shown as empty text rather than passed to setText.
        viewHolder.productDescriptionText.setText(product.description==null?"":product.description);
        viewHolder.productPriceText.setText(product.min_price_text);
        return itemView;
    }

    public class ProductViewHolder {
        public ImageView imageView;
        public TextView productNameText;
        public TextView productDescriptionText;
        public TextView productPriceText;
    }

}
