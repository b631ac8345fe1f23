/*
 * Shared base for the RecyclerView adapters. The constructor caches an inflater, the context and a
 * PageType. Subclasses' view holders report taps through the single ItemClickListener set by
 * setClickListener, passing that PageType so one listener can tell which list was tapped.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MyRecyclerViewAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected LayoutInflater mInflater;
    protected ItemClickListener mClickListener;
    protected PageType pageType;
    protected Context mContext;

    public MyRecyclerViewAdapter(Context context, PageType type) {
        mInflater = LayoutInflater.from(context);
        pageType = type;
        mContext = context;
    }

    /**
     * Receives the tapped view, the owning adapter's PageType and the adapter position of the
     * tapped cell.
     */
    public interface ItemClickListener {
        void onItemClick(View view, PageType type, int position);
    }

    public enum PageType {
        SELECTTHEME,
        SELECTSIZE,
        ALBUMS,
        PHOTOS,
        SELECTEDPHOTOS,
        SUBCATEGORIES
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
