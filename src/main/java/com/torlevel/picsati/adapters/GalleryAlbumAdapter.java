/*
 * Lists the device's photo albums in a RecyclerView, each cell showing the album's cover thumbnail
 * and its name. The constructor asks DeviceImageManager for the albums and keeps the vector handed
 * to onComplete. A click reports this adapter's page type and the clicked position to the
 * inherited click listener.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.models.DeviceImageManager;
import com.torlevel.picsati.models.OnPhoneImagesObtained;
import com.torlevel.picsati.models.PhoneAlbum;

import java.util.Vector;

public class GalleryAlbumAdapter extends MyRecyclerViewAdapter<GalleryAlbumAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, pageType,
                    getAdapterPosition());
        }
    }

    /**
     * Stays null until onComplete runs, and stays null if onError is called instead; getItemCount
     * reports 0 while it is null.
     */
    public Vector<PhoneAlbum> array;

    public GalleryAlbumAdapter(Context context, PageType pageType) {
        super(context, pageType);

        DeviceImageManager.getPhoneAlbums(mContext, new OnPhoneImagesObtained() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete(Vector<PhoneAlbum> arr) {
                array = arr;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        PhoneAlbum album = array.elementAt(position);
        // Cover images load at 100 by 100 from the album's cover URI.
        AsyncBitmapLoader.loadBitmap(mContext, holder.imageView, album.getCoverUri(), null, 100, 100);
        holder.textView.setText(album.getName());
    }

    @Override
    public int getItemCount() {
        return array != null ? array.size() : 0;
    }

}
