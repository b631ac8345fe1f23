/*
 * Builds the category home list from CategoryListItem entries and picks a layout for each item
 * type. Trending and featured items use a special cell whose holder constructor both finds the
 * views and fills up to three product slots. Regular book and plain category items use a simple
 * banner cell. Each getView call inflates a fresh row and tags it with a new holder, so a recycled
 * view's holder is never read back. The inner holder classes read the adapter's mContext, so they
 * can only be created from an adapter instance.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlevel.picsati.R;
import com.torlevel.picsati.models.CategoryListItem;
import com.torlevel.picsati.models.Product;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {

    /**
     * Holds the views of the simple banner cell used by regular book rows and category rows.
     */
    public class CategoryViewHolder
    {
        public ImageView imageView;
        public TextView catNameText;
        public TextView catNameMoreText;
    }

    /**
     * Holds the special cell's views for three product slots; the constructor also binds
     * listItem's data, so creating a holder renders the row.
     */
    public class SpecialCategoryViewHolder
    {
        public LinearLayout item1;
        public LinearLayout item2;
        public LinearLayout item3;

        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        public TextView productName1;
        public TextView productName2;
        public TextView productName3;

        public TextView productDescription1;
        public TextView productDescription2;
        public TextView productDescription3;

        public TextView productPrice1;
        public TextView productPrice2;
        public TextView productPrice3;

        public TextView catNameText;
        public TextView catNameMoreText;

        public SpecialCategoryViewHolder(View view, CategoryListItem listItem)
        {
            catNameText = (TextView) view.findViewById(R.id.cat_name_text);
            catNameMoreText = (TextView) view.findViewById(R.id.cat_name_more_text);

            productName1=(TextView)view.findViewById(R.id.product1_name);
            productName2=(TextView)view.findViewById(R.id.product2_name);
            productName3=(TextView)view.findViewById(R.id.product3_name);

            productPrice1=(TextView)view.findViewById(R.id.product1_price);
            productPrice2=(TextView)view.findViewById(R.id.product2_price);
            productPrice3=(TextView)view.findViewById(R.id.product3_price);

            productDescription1=(TextView)view.findViewById(R.id.product1_description);
            productDescription2=(TextView)view.findViewById(R.id.product2_description);
            productDescription3=(TextView)view.findViewById(R.id.product3_description);

            item1=(LinearLayout)view.findViewById(R.id.item1);
            item2=(LinearLayout)view.findViewById(R.id.item2);
            item3=(LinearLayout)view.findViewById(R.id.item3);

            image1=(ImageView)view.findViewById(R.id.product1_image);
            image2=(ImageView)view.findViewById(R.id.product2_image);
            image3=(ImageView)view.findViewById(R.id.product3_image);

            // The holder tags the view itself, and getView then sets the tag again to this same
            // holder.
            view.setTag(this);

            catNameText.setText(listItem.name);
            // The link text is fixed for special rows, unlike category rows, whose link names the
            // category.
            catNameMoreText.setText("Shop Now");

            // Slot one shows only when there is at least one product. With two products, slots one
            // and two show and the third is set to GONE so it takes no space.
            if(listItem.products.size()>=1)
            {
                item1.setVisibility(View.VISIBLE);
                Product prod=listItem.products.get(0);

                // A missing or empty thumbnail is replaced by the product's first image. This
                // writes back into the Product object, so later readers see the filled-in
                // thumbnail.
                if(prod.thumbnail == null || prod.thumbnail.isEmpty())
                {
                    if(prod.images!=null && prod.images.size()>0)
                    {
                        prod.thumbnail=prod.images.get(0);
                    }
                }

                // With no usable image, Glide is not called, and the ImageView keeps whatever the
                // freshly inflated layout shows.
                if(prod.thumbnail != null && !prod.thumbnail.isEmpty()) {
                    Glide.with(mContext).load(prod.thumbnail).into(image1);
                }

                productName1.setText(prod.name);
                productDescription1.setText(prod.description);
                productPrice1.setText(prod.min_price_text);

            }
            else
            {
                item1.setVisibility(View.GONE);
            }

            // The second product, at index 1, goes through the same steps as slot one.
            if(listItem.products.size()>=2)
            {
                item2.setVisibility(View.VISIBLE);
                Product prod=listItem.products.get(1);

                if(prod.thumbnail == null || prod.thumbnail.isEmpty())
                {
                    if(prod.images!=null && prod.images.size()>0)
                    {
                        prod.thumbnail=prod.images.get(0);
                    }
                }

                if(prod.thumbnail != null && !prod.thumbnail.isEmpty()) {
                    Glide.with(mContext).load(prod.thumbnail).into(image2);
                }

                productName2.setText(prod.name);
                productDescription2.setText(prod.description);
                productPrice2.setText(prod.min_price_text);

            }
            else
            {
                item2.setVisibility(View.GONE);
            }

            // The third product, at index 2, goes through the same steps; products beyond the
            // third are not shown.
            if(listItem.products.size()>=3)
            {
                item3.setVisibility(View.VISIBLE);
                Product prod=listItem.products.get(2);

                if(prod.thumbnail == null || prod.thumbnail.isEmpty())
                {
                    if(prod.images!=null && prod.images.size()>0)
                    {
                        prod.thumbnail=prod.images.get(0);
                    }
                }

                if(prod.thumbnail != null && !prod.thumbnail.isEmpty()) {
                    Glide.with(mContext).load(prod.thumbnail).into(image3);
                }

                productName3.setText(prod.name);
                productDescription3.setText(prod.description);
                productPrice3.setText(prod.min_price_text);

            }
            else
            {
                item3.setVisibility(View.GONE);
            }

        }
    }

    private Context mContext;
    private LayoutInflater inflater;

    public CategoriesAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Must be set through setCategoriesItems before the list calls getCount.
     */
    private ArrayList<CategoryListItem> items;

    public void setCategoriesItems(ArrayList<CategoryListItem> categoryListItems)
    {
        items = categoryListItems;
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
        // Ids are positions, so an id does not stay with its item if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // The inflater is fetched on every call and kept in the field.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CategoryListItem item=items.get(position);

        // Any item type not handled by the cases below leaves rowView as the convertView that was
        // passed in.
        switch (item.categoryListItemType)
        {
            case CategoryListItemTypeTrending:
            case CategoryListItemTypeFeatured:
            {
                rowView = inflater.inflate(R.layout.cell_category_special, parent, false);
                rowView.setTag(new SpecialCategoryViewHolder(rowView, item));
            }
                break;

            // Regular book rows ignore the item's name and image; they always show the bundled
            // banner1 drawable and the fixed Albums & Photo Books texts.
            case CategoryListItemTypeRegularBook:
            {
                CategoryViewHolder holder=new CategoryViewHolder();
                rowView = inflater.inflate(R.layout.cell_category, parent, false);
                holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
                holder.catNameText = (TextView) rowView.findViewById(R.id.cat_name_text);
                holder.catNameMoreText = (TextView) rowView.findViewById(R.id.cat_name_more_text);

                rowView.setTag(holder);

                Glide.with(mContext).load(R.drawable.banner1).into(holder.imageView);
                holder.catNameText.setText("Albums & Photo Books");
                holder.catNameMoreText.setText("See more from Albums & Photo Books");
            }
            break;

            case CategoryListItemTypeCategory:
            {
                CategoryViewHolder holder=new CategoryViewHolder();
                rowView = inflater.inflate(R.layout.cell_category, parent, false);
                holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
                holder.catNameText = (TextView) rowView.findViewById(R.id.cat_name_text);
                holder.catNameMoreText = (TextView) rowView.findViewById(R.id.cat_name_more_text);

                rowView.setTag(holder);

                // A null or empty image URL skips loading. The category name fills both the title
                // and the "See more from <name>" line.
                if(item.image !=null && !item.image.isEmpty()) {
                    Glide.with(mContext).load(item.image).into(holder.imageView);
                }

                holder.catNameText.setText(item.name);
                holder.catNameMoreText.setText("See more from " + item.name);
            }
            break;
        }

        return rowView;
    }
}
