/*
 * Feeds a menu list. setMenuItems stores the items, and getView builds a new row for each
 * position, choosing the layout from the item's type. WELCOME and ordinary items get a text row
 * holding the item's name, while EMPTY gets a layout with no text set. setMenuItems must be called
 * before the list asks for a count, because getCount reads the list directly.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.models.PicsatiMenuItem;

import java.util.ArrayList;

public class PicsatiMenuAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<PicsatiMenuItem> items;

    public class MenuItemViewHolder {
        public TextView textView;
    }

    public PicsatiMenuAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference; getCount, getItem and getView all read it, so it must
     * not be null once the adapter is attached.
     */
    public void setMenuItems(ArrayList<PicsatiMenuItem> items) {

        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        PicsatiMenuItem item = items.get(position);
        View view;
        // The inflater is fetched on every call and convertView is ignored, so each row is
        // inflated anew and a recycled row of another layout is never handed back for the wrong
        // item type.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch(item.type) {

            case WELCOME:
            {
                view = inflater.inflate(R.layout.cell_menuitem_welcome, parent, false);
                MenuItemViewHolder viewHolder = new MenuItemViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
                viewHolder.textView.setText(item.name);
            }
            break;
            // EMPTY rows get no holder and no text, so their tag stays unset.
            case EMPTY:
            {
                view = inflater.inflate(R.layout.cell_menuitem_empty, parent, false);
            }
            break;
            default: {
                view = inflater.inflate(R.layout.cell_menuitem, parent, false);
                MenuItemViewHolder viewHolder = new MenuItemViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
                viewHolder.textView.setText(item.name);
            }
            break;
        }

        return view;
    }
}
