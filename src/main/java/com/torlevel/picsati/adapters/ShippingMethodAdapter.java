/*
 * Lists shipping methods from an array set through setShippingMethods. Each row shows the method's
 * toString text in the country-cell layout, and rows are recycled through a holder stored in the
 * view tag.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.models.ShippingMethod;

public class ShippingMethodAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ShippingMethod[] shippingMethods;

    public class ShippingMethodViewHolder {
        public TextView textView;
    }

    public ShippingMethodAdapter(Context context) {
        mContext = context;
    }

    public void setShippingMethods(ShippingMethod[] methods) {

        shippingMethods = methods;
    }

    @Override
    public int getCount() {
        // Before any array is set the adapter reports zero rows, so getItem and getView are not
        // asked for a position.
        if (shippingMethods == null){
            return 0;
        }

        return shippingMethods.length;
    }

    @Override
    public Object getItem(int i) {
        return shippingMethods[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ShippingMethod item = shippingMethods[i];
        ShippingMethodViewHolder viewHolder;

        // Only fresh rows are inflated and get their TextView lookup cached; recycled rows reuse
        // the holder from their tag.
        if (view == null){
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_country, viewGroup, false);

            viewHolder = new ShippingMethodViewHolder();
            viewHolder.textView = (TextView)view.findViewById(R.id.textView);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ShippingMethodViewHolder) view.getTag();
        }

        // The row text comes from ShippingMethod.toString, so changing that method changes what
        // each row shows.
        viewHolder.textView.setText(item.toString());


        return view;
    }
}
