/*
 * Shows cart items in a list, one row per CartItem with an image, a name, a price and quantity
 * controls. setCartItems supplies the list, and it must be set before the list view asks for
 * getCount. The plus, minus and delete buttons change the CartItem in memory and write the change
 * through DBQuery. Each button then passes the whole list to the OnCartItemChanged callback so the
 * caller can react.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.DBQuery;
import com.torlevel.picsati.helpers.ImageDownloader;
import com.torlevel.picsati.models.CartItem;
import com.torlevel.picsati.models.OnCartItemChanged;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

    /**
     * Caches the row's child views in the row tag so that recycled rows skip the findViewById
     * lookups.
     */
    public class ProductViewHolder
    {
        public Button deleteButton;
        public Button minusButton;
        public Button plusButton;
        public TextView productNameText;
        public ImageView imageView;
        public TextView productPriceText;
        public TextView quantityText;
    }

    private Context mContext;
    private LayoutInflater inflater;
    private OnCartItemChanged onCartItemChanged;

    public CartAdapter(Context context, OnCartItemChanged onCartItemChanged)
    {
        mContext = context;
        this.onCartItemChanged = onCartItemChanged;
    }

    /**
     * Shared with the caller by reference, so the delete button removes entries from this same
     * list object.
     */
    private ArrayList<CartItem> items;

    public void setCartItems(ArrayList<CartItem> cartItems)
    {
        items = cartItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the cart row's database id, so ids follow items rather than positions.
        return items.get(position).CartId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CartItem item = items.get(position);
        View rowView = convertView;
        final ProductViewHolder itemHolder;

        // A new row is inflated and its views are looked up once; a recycled row already carries
        // its holder in its tag.
        if(convertView==null)
        {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.cell_cart, parent, false);

            itemHolder = new ProductViewHolder();

            itemHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
            itemHolder.productNameText = (TextView) rowView.findViewById(R.id.product_name_text);
            itemHolder.productPriceText = (TextView) rowView.findViewById(R.id.price_text);
            itemHolder.quantityText = (TextView) rowView.findViewById(R.id.text_quantity);
            itemHolder.minusButton = (Button) rowView.findViewById(R.id.minus_button);
            itemHolder.plusButton = (Button) rowView.findViewById(R.id.plus_button);
            itemHolder.deleteButton = (Button) rowView.findViewById(R.id.delete_button);


            rowView.setTag(itemHolder);
        }
        else
        {
            itemHolder = (ProductViewHolder)rowView.getTag();
        }

        // The product thumbnail is the default image, and a selected variant with at least one
        // image overrides it with that variant's first image.
        String imgPath=item.product.thumbnail;

        if(item.product.selectedVariant!=null) {
            if (item.product.selectedVariant.images.size() > 0) {
                imgPath = item.product.selectedVariant.images.get(0);
            }
        }

        // From Lollipop up the image loads through Glide, and older versions start an
        // ImageDownloader with execute on the same path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(mContext).load(imgPath).into(itemHolder.imageView);
            }
            else{
                ImageDownloader downloader=new ImageDownloader(itemHolder.imageView);
            downloader.execute(imgPath);
        }



        // With a variant, the name reads as the product name followed by the variant name in
        // parentheses, so "Mug" and "Red" give "Mug (Red)".
        if(item.product.selectedVariant!=null) {
            itemHolder.productNameText.setText(item.product.name + " (" + item.product.selectedVariant.name + ")");
        }
        else {
            itemHolder.productNameText.setText(item.product.name);
        }
        // The price text comes from the selected variant when there is one, and otherwise from the
        // product's minimum price text.
        if(item.product.selectedVariant!=null)
        {
            itemHolder.productPriceText.setText(item.product.selectedVariant.price_text);
        }
        else {
            itemHolder.productPriceText.setText(item.product.min_price_text);
        }
        itemHolder.quantityText.setText("" + item.Quantity);

        // Listeners are set on every bind because a recycled row may now belong to a different
        // item; each listener closes over this call's final item and holder.
        itemHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button never takes the quantity below 1: at 1 the click does nothing, so an
                // item can be removed only through delete.
                if(item.Quantity>1) {
                    item.Quantity--;
                    itemHolder.quantityText.setText("" + item.Quantity);
                    DBQuery.getInstance(mContext).updateCartItemQuantity(item.CartId, item.Quantity);
                    onCartItemChanged.onCartItemsChanged(items);
                }

            }
        });

        itemHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit here; each click updates the label, then the database
                // row, then the callback, in that order.
                item.Quantity++;
                itemHolder.quantityText.setText("" + item.Quantity);
                DBQuery.getInstance(mContext).updateCartItemQuantity(item.CartId, item.Quantity);
                onCartItemChanged.onCartItemsChanged(items);
            }
        });

        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from storage first, then removes the item from the shared list by
                // object, then redraws the rows before the callback gets the shortened list.
                DBQuery.getInstance(mContext).deleteCartItem(item.CartId);
                items.remove(item);
                notifyDataSetChanged();
                onCartItemChanged.onCartItemsChanged(items);
            }
        });

        return rowView;
    }
}
