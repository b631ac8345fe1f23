/*
 * Shows the photos of one PhoneAlbum in a RecyclerView grid and marks the ones that are in the
 * shared selection kept by PicsatiSharedClass. Each bound cell loads its thumbnail, then shows
 * either no mark, a cover mark, or the photo's 1-based order in the selection. A tap reports the
 * page type and the position to the inherited click listener.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.PhoneAlbum;
import com.torlevel.picsati.models.PhonePhoto;

public class GalleryPhotosAdapter extends MyRecyclerViewAdapter<GalleryPhotosAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public RelativeLayout selectedView;
        public RelativeLayout coverView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            selectedView=(RelativeLayout)itemView.findViewById(R.id.selectedView);
            textView=(TextView)itemView.findViewById(R.id.textView);
            coverView=(RelativeLayout)itemView.findViewById(R.id.cover_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, pageType,
                    getAdapterPosition());
        }
    }

    private PhoneAlbum album;

    public GalleryPhotosAdapter(Context context, PageType pageType, PhoneAlbum album) {
        super(context, pageType);
        this.album=album;

    }


    /**
     * Reads straight from the album's photo vector, so positions match the count given by
     * getItemCount.
     */
    public Object getItem(int position){
        return album.getAlbumPhotos().elementAt(position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        PhonePhoto photo= (PhonePhoto)getItem(position);
        AsyncBitmapLoader.loadBitmap(mContext, holder.imageView, photo.getPhotoUri(), null, 100, 100);

        // Selection is found by matching the photo URI against the shared list of paths.
        if(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().contains(photo.getPhotoUri()))
        {
            // The cover mark appears only when weDoItForYou is set and this photo is first in the
            // selection; otherwise the first selected photo shows "1" like the rest.
            if(PicsatiSharedClass.getInstance().weDoItForYou && PicsatiSharedClass.getInstance().getSelectedPhotosPaths().indexOf(photo.getPhotoUri())==0)
            {
                holder.coverView.setVisibility(View.VISIBLE);
                holder.selectedView.setVisibility(View.GONE);
            }
            else
            {
                holder.coverView.setVisibility(View.GONE);
                holder.selectedView.setVisibility(View.VISIBLE);
                // The order label is the selection index plus one, so the third selected photo, at
                // index 2, shows "3".
                holder.textView.setText(""+(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().indexOf(photo.getPhotoUri())+1));
            }

        }
        else
        {
            // Both overlays are cleared for unselected photos, since a recycled holder may still
            // show the mark of a previous photo.
            holder.coverView.setVisibility(View.GONE);
            holder.selectedView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return album.getAlbumPhotos().size();
    }

}
