/*
 * Feeds a draggable list of chosen photos, where each item is a Pair of a long id and a photo
 * path. The id gives the drag library a stable key, while the path drives thumbnail loading and
 * the selection badge. The photo at the first list position is marked as cover. The other selected
 * photos show their number from the separate photos list.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class DraggableSelectedPhotosAdapter extends DragItemAdapter<Pair<Long, String>, DraggableSelectedPhotosAdapter.ViewHolder> {

    /**
     * Passes the adapter's grab handle id and long-press flag to the drag library, so those
     * adapter fields must be set before any holder is built.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public RelativeLayout selectedView;
        public RelativeLayout coverView;



        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);

            textView = (TextView) itemView.findViewById(R.id.textView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            selectedView=(RelativeLayout) itemView.findViewById(R.id.selectedView);
            coverView=(RelativeLayout) itemView.findViewById(R.id.cover_view);
        }

        @Override
        public void onItemClicked(View view) {
        }

        /**
         * Returning true consumes the long click.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    Context mContext;
    private ArrayList<String> photos;

    /**
     * setHasStableIds(true) relies on getUniqueItemId, so each pair's first value must be unique
     * within the list.
     */
    public DraggableSelectedPhotosAdapter(ArrayList<Pair<Long, String>> list, ArrayList<String> photos, Context context, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mContext=context;
        this.photos=photos;
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String photoPath=mItemList.get(position).second;

        // Stores the path on the item view so it can be read back from the view alone.
        holder.itemView.setTag(photoPath);

        // Thumbnails load at 100 by 100 through AsyncBitmapLoader.
        AsyncBitmapLoader.loadBitmap(mContext, holder.imageView, photoPath, null, 100, 100);

        // Only paths in the shared selection get a badge; every other photo has both overlays
        // hidden.
        if (PicsatiSharedClass.getInstance().getSelectedPhotosPaths().contains(photoPath)) {
            holder.selectedView.setVisibility(View.VISIBLE);

            // The cover mark follows list position, so whichever photo is dragged to the top
            // becomes the cover.
            if(position==0)
            {
                holder.coverView.setVisibility(View.VISIBLE);
                holder.selectedView.setVisibility(View.GONE);
            }

            else
            {
                // The number comes from the photos list, not from the drag position. With photos
                // [a, b, c], path c shows "3", and a path missing from photos shows "0".
                holder.textView.setText("" + (photos.indexOf(photoPath)+1));
                holder.coverView.setVisibility(View.GONE);
                holder.selectedView.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.coverView.setVisibility(View.GONE);
            holder.selectedView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }
}
