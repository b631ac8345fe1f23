/*
 * Pages a ViewPager through a list of image URLs. instantiateItem inflates a slider page, has
 * Glide fill its ImageView from the URL at that position, and returns the inflated view itself as
 * the page key. isViewFromObject relies on that identity, and destroyItem removes the same view
 * from the container.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.torlevel.picsati.R;

import java.util.List;

public class ProductImagesViewPagerAdapter extends PagerAdapter {
    // Declare Variables
    private Context mContext;
    private LayoutInflater inflater;
    private List<String> images;

    public ProductImagesViewPagerAdapter(Context context, List<String> imgs) {
        mContext = context;
        images = imgs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        Log.v("Taleb", "Product Images getCount " + images.size());
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages have no titles, so every position returns the same blank title.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added explicitly below; a PagerAdapter's
        // instantiateItem has to add its own page to the container.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.slider_home, container, false);
        String imageLink = images.get(position);
        Log.v("Taleb", "Glide is loading " + imageLink);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        Glide.with(mContext)
                .load(imageLink)
                .into(imageView);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
