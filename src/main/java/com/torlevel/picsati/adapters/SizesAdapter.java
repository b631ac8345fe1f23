/*
 * RecyclerView adapter for choosing a size. Each cell shows a size's image, its USD price and its
 * text, and the cell at selectedPosition gets primary-coloured backgrounds while the others are
 * grey. A tap goes through the ViewHolder's click handler to the base class listener, with this
 * adapter's PageType and the tapped position. The highlight is applied only during binding.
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
import com.torlevel.picsati.models.PicsatiSize;

import java.util.ArrayList;

public class SizesAdapter extends MyRecyclerViewAdapter<SizesAdapter.ViewHolder> {

    private ArrayList<PicsatiSize> array;
    /**
     * Position of the highlighted cell. onBindViewHolder compares each position against it, so a
     * value outside the list, such as -1, highlights nothing.
     */
    public int selectedPosition;

    public SizesAdapter(Context context, PageType type, ArrayList<PicsatiSize> list, int selected) {
        super(context, type);
        array = list;
        selectedPosition = selected;
    }

    /**
     * Replaces only the list reference; the RecyclerView rebinds only after the adapter is
     * notified.
     */
    public void setArray(ArrayList<PicsatiSize> list) {

        array = list;
    }

    public Object getItem(int i) {
        return array.get(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.cell_size, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PicsatiSize item = (PicsatiSize) getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // The drawable in ImageID is decoded with a 200 by 200 target on each bind, and the
        // returned bitmap is set right away.
        Bitmap bitmap = AsyncBitmapLoader.decodeSampledBitmapFromResource(mContext.getResources(), item.ImageID, 200, 200);
        viewHolder.imageView.setImageBitmap(bitmap);
        // The price label is a dollar sign prepended to PriceUSD's string form, with no further
        // formatting.
        viewHolder.priceText.setText("$" + item.PriceUSD);
        viewHolder.textView2.setText(item.toString());

        if (position == selectedPosition) {
            viewHolder.textBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.selectedView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.textView2.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else {
            // Both branches set every colour, including the same white text, so a recycled holder
            // that was once selected is fully reset.
            viewHolder.textBackground.setBackgroundColor(mContext.getResources().getColor(R.color.picsati_grey));
            viewHolder.selectedView.setBackgroundColor(mContext.getResources().getColor(R.color.picsati_grey));
            viewHolder.textView2.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {

        return array.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public LinearLayout selectedView;
        public TextView priceText;
        public TextView textView2;
        public RelativeLayout textBackground;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            selectedView = (LinearLayout) itemView.findViewById(R.id.selectedView);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
            textView2 = (TextView) itemView.findViewById(R.id.textView2);
            textBackground = (RelativeLayout) itemView.findViewById(R.id.text_background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {

                // getAdapterPosition gives the holder's current position, which can differ from
                // the one it was bound at after items move.
                mClickListener.onItemClick(view, pageType, getAdapterPosition());
            }
        }
    }
}
