/*
 * RecyclerView adapter for picking a theme. Each cell shows the theme's image and its name, looked
 * up from a string resource. The cell at selectedPosition gets primary-coloured backgrounds with
 * white text, while the others get a white text background and grey text. Taps pass through the
 * ViewHolder to the base listener, along with this adapter's PageType and the current adapter
 * position.
 */
package com.torlevel.picsati.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.AsyncBitmapLoader;
import com.torlevel.picsati.models.Theme;

import java.util.ArrayList;

public class ThemesAdapter extends MyRecyclerViewAdapter<ThemesAdapter.ViewHolder> {

    private ArrayList<Theme> array;
    /**
     * Index of the highlighted theme; it is public so the owner can move the highlight, which
     * takes effect only when cells are rebound.
     */
    public int selectedPosition;

    public ThemesAdapter(Context context, PageType type, ArrayList<Theme> list, int selected) {
        super(context, type);
        array = list;
        selectedPosition = selected;
    }

    public void setArray(ArrayList<Theme> list) {

        array = list;
    }

    public Object getItem(int i) {
        return array.get(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.cell_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Theme theme = (Theme) getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // ImageID and NameID are resource ids: the image is decoded at a 200 by 200 target, and
        // NameID is resolved through the context's strings.
        Bitmap bitmap = AsyncBitmapLoader.decodeSampledBitmapFromResource(mContext.getResources(), theme.ImageID, 200, 200);
        viewHolder.imageView.setImageBitmap(bitmap);
        viewHolder.textView.setText(mContext.getString(theme.NameID));

        // Both branches set all three colours, so a recycled holder that was once selected is
        // fully reset when bound to another position.
        if (position == selectedPosition) {
            viewHolder.textBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.selectedView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else {
            viewHolder.textBackground.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.selectedView.setBackgroundColor(mContext.getResources().getColor(R.color.picsati_grey));
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.picsati_grey));
        }
    }

    @Override
    public int getItemCount() {

        return array.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public RelativeLayout textBackground;
        public LinearLayout selectedView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textBackground = (RelativeLayout) itemView.findViewById(R.id.text_background);
            selectedView = (LinearLayout) itemView.findViewById(R.id.selectedView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Taps that arrive before a listener is set are dropped.
            if (mClickListener != null) {

                // getAdapterPosition reflects the holder's current place in the adapter, which may
                // be RecyclerView.NO_POSITION while a layout change is pending.
                mClickListener.onItemClick(view, pageType, getAdapterPosition());
            }
        }
    }
}
