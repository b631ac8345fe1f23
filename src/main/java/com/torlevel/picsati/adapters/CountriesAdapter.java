/*
 * Feeds a list or spinner with one inflated cell_country row per Country, showing its name.
 * setCountries hands in the list, getCount reads its size, and getView reuses recycled rows
 * through a CountryViewHolder kept in each row's tag.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.models.Country;

import java.util.ArrayList;

/**
 * Lists countries by name, one text row each.
 */
public class CountriesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until setCountries is called; getCount then reports 0, so no row is requested.
     */
    private ArrayList<Country> countries;

    public class CountryViewHolder {
        public TextView textView;
    }

    public CountriesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list as given; nothing here makes the attached view redraw.
     */
    public void setCountries(ArrayList<Country> countries) {

        this.countries = countries;
    }

    @Override
    public int getCount() {
        if (countries == null) {
            return 0;
        }

        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Country item = countries.get(i);
        CountryViewHolder viewHolder;

        if (view == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false: the parent supplies the layout params, and the list adds the
            // row itself.
            view = inflater.inflate(R.layout.cell_country, viewGroup, false);

            viewHolder = new CountryViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.textView);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) view.getTag();
        }

        viewHolder.textView.setText(item.name);

        return view;
    }
}
