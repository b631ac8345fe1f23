/*
 * Lists subcategories, each row showing the subcategory's image and name. getView inflates a new
 * row every time rather than reusing convertView. It loads the image with Glide on Lollipop and
 * later, or with ImageDownloader before that.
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
import com.torlevel.picsati.models.SubCategory;

import java.util.ArrayList;

public class SubCategoriesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<SubCategory> items;

    public class SubCategoryViewHolder {
        public ImageView imageView;
        public TextView subCatNameText;
    }

    public SubCategoriesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the list by reference; getCount reads it directly, so it must be set before the
     * adapter is attached.
     */
    public void setSubCategories(ArrayList<SubCategory> subCategories) {

        items = subCategories;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SubCategory subCategory = items.get(position);
        // Because convertView is ignored, a row never shows a stale image from another
        // subcategory, at the cost of one inflation per row.
        view = inflater.inflate(R.layout.cell_subcategory, viewGroup, false);
        SubCategoryViewHolder viewHolder = new SubCategoryViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
        viewHolder.subCatNameText = (TextView) view.findViewById(R.id.subcat_name_text);

        view.setTag(viewHolder);

        // With no image URL nothing is loaded, and the freshly inflated ImageView keeps whatever
        // its layout defines.
        if (subCategory.image != null && !subCategory.image.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Glide.with(mContext)
                        .load(subCategory.image)
                        .into(viewHolder.imageView);
            } else {
                new ImageDownloader(viewHolder.imageView).execute(subCategory.image);
            }
        }

        viewHolder.subCatNameText.setText(subCategory.name);

        return view;
    }
}
