/*
 * Grid adapter for a list of photo paths; it loads each thumbnail and overlays the photo's state
 * in the shared selection from PicsatiSharedClass. setPhotos must be called before the grid asks
 * for getCount. Rows are recycled through a holder stored in the view tag. Every bind resets both
 * overlays, so no old mark stays on a reused cell.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import java.util.ArrayList;

public class GallerySelectedPhotosAdapter extends BaseAdapter {

    public class AlbumViewHolder
    {
        public ImageView imageView;
        public RelativeLayout selectedView;
        public RelativeLayout coverView;
        public TextView textView;
    }

    private Context mContext;
    private LayoutInflater inflater;

    public GallerySelectedPhotosAdapter(Context context)
    {
        mContext = context;
    }

    private ArrayList<String> photos;

    /**
     * Takes a raw ArrayList and stores it as a list of strings without checking, so an entry that
     * is not a string fails when getView reads it.
     */
    public void setPhotos(ArrayList photoPaths)
    {
        photos = photoPaths;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify photos.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String photo=photos.get(position);
        View rowView = convertView;
        final AlbumViewHolder itemHolder;

        if(convertView==null)
        {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.cell_photo, parent, false);

            itemHolder = new AlbumViewHolder();

            itemHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
            itemHolder.selectedView = (RelativeLayout) rowView.findViewById(R.id.selectedView);
            itemHolder.textView = (TextView) rowView.findViewById(R.id.textView);
            itemHolder.coverView = (RelativeLayout) rowView.findViewById(R.id.cover_view);

            rowView.setTag(itemHolder);
        }
        else
        {
            itemHolder = (AlbumViewHolder)rowView.getTag();
        }

        // Thumbnails load at 100 by 100 from the photo path through AsyncBitmapLoader.
        AsyncBitmapLoader.loadBitmap(mContext, itemHolder.imageView, photo, null, 100, 100);

        // Here the first selected photo is always marked as cover, with no weDoItForYou check as
        // in GalleryPhotosAdapter.
        if(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().contains(photo))
        {
            itemHolder.selectedView.setVisibility(View.VISIBLE);

            if(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().indexOf(photo)==0)
            {
                itemHolder.coverView.setVisibility(View.VISIBLE);
                itemHolder.selectedView.setVisibility(View.GONE);
            }
            else
            {
                itemHolder.coverView.setVisibility(View.GONE);
                itemHolder.selectedView.setVisibility(View.VISIBLE);
                // Selected photos after the first show their 1-based place, so index 4 gives "5".
                itemHolder.textView.setText(""+(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().indexOf(photo)+1));
            }


        }
        else
        {
            // Unselected photos clear both overlays, since a recycled row may still carry another
            // photo's mark.
            itemHolder.coverView.setVisibility(View.GONE);
            itemHolder.selectedView.setVisibility(View.GONE);
        }

        return rowView;
    }
}
