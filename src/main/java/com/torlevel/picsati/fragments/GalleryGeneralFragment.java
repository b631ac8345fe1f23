/*
 * Shows gallery items in one of three layouts picked at setup: a vertical list, a grid, or a
 * draggable three-column grid of the selected photos. setupGallery must run before the view is
 * created, since onCreateView switches on the display type and uses the adapter given there. In
 * the list and grid layouts, taps pass from the adapter to this fragment and on to the listener.
 * In the draggable layout, a finished drag swaps entries in the shared selected-photos store.
 */
package com.torlevel.picsati.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.DraggableSelectedPhotosAdapter;
import com.torlevel.picsati.adapters.MyRecyclerViewAdapter;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class GalleryGeneralFragment extends Fragment implements MyRecyclerViewAdapter.ItemClickListener  {

    /**
     * DRAGGABLE uses DragListView, GRID uses a grid with numCols columns, and LIST falls to the
     * linear default branch.
     */
    public enum GeneralViewDisplayType {
        LIST, GRID, DRAGGABLE;
    }

    LayoutInflater inflater;
    private GalleryItemClickedInterface itemClickedListener;

    MyRecyclerViewAdapter adapter;
    /**
     * Read only by the GRID layout; 0 means two columns.
     */
    int numCols;
    GeneralViewDisplayType dispType;

    private ArrayList<Pair<Long, String>> mItemArray;

    private DragListView mDragListView;

    MyRecyclerViewAdapter.PageType pageType;

    RecyclerView absListView;

    // Define an activity to be notified that a gallery item is clicked
    public interface GalleryItemClickedInterface {
        void galleryGeneralItemClicked(MyRecyclerViewAdapter.PageType pageType, int index);
    }

    /**
     * Only stores its arguments, so it must be called before the fragment's view is created for
     * them to take effect.
     */
    public void setupGallery(GalleryItemClickedInterface itemClickedListener, MyRecyclerViewAdapter.PageType pageType, MyRecyclerViewAdapter adapter, GeneralViewDisplayType dispType, int numCols) {
        this.itemClickedListener = itemClickedListener;
        this.adapter = adapter;
        this.pageType = pageType;
        this.numCols = numCols;
        this.dispType = dispType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view;

        switch(dispType) {

            // The arranged array is filled from the current selection first and then shown, so the
            // drag view starts in the current selection order.
            case DRAGGABLE:
                // Make a copy of SharedClass array for passing it to the DragListView
                PicsatiSharedClass.getInstance().copySelectedPhotosPathsToArrangedArray();
                view = showDraggableGridView(PicsatiSharedClass.getInstance().getSelectedPhotosPaths_Arranged(), container);
                break;

            case GRID:
                view = inflater.inflate(R.layout.fragment_recyclerview_gallery_general, container, false);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                // An unset column count of 0 turns into 2, so a grid is never built with zero
                // columns.
                if (numCols == 0)
                    numCols = 2;
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), numCols));

                recyclerView.setAdapter(adapter);
                // The adapter reports taps to this fragment, and onItemClick passes them to the
                // listener.
                adapter.setClickListener(this);
                break;

            default:
                view = inflater.inflate(R.layout.fragment_recyclerview_gallery_general, container, false);
                RecyclerView listRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                // Any display type other than DRAGGABLE and GRID ends up as a vertical list.
                listRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                listRecyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
        }


        return view;
    }


    @Override
    public void onItemClick(View view, MyRecyclerViewAdapter.PageType pageType, int index) {
        // itemClickedListener is only set by setupGallery.
        itemClickedListener.galleryGeneralItemClicked(pageType, index);
    }

    private void itemsInterchanged(int fromPosition, int toPosition) {
        // Only the SELECTEDPHOTOS page changes shared state; drags on any other page type leave
        // the store as it is.
        switch(pageType) {
            case SELECTEDPHOTOS:
                PicsatiSharedClass.getInstance().interchangeSelectedPhotos(fromPosition, toPosition);
                break;
        }
    }


    private View showDraggableGridView(ArrayList<String> urls, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_dragview, container, false);

        // Prepare list of selected images to display in gridView
        mItemArray = new ArrayList<>();
        // Each id is the url's starting index: urls [a, b, c] become (0,a), (1,b), (2,c).
        for (int i = 0; i < urls.size(); i++) {
            mItemArray.add(new Pair<>((long) i, urls.get(i)));
        }

        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.setVisibility(View.VISIBLE);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

                // Dropping an item back where it started leaves the shared store unchanged.
                if (fromPosition == toPosition) {
                    return;
                }
                itemsInterchanged(fromPosition, toPosition);
            }
        });
        // The drag grid always has three columns, whatever numCols holds.
        mDragListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        DraggableSelectedPhotosAdapter listAdapter = new DraggableSelectedPhotosAdapter(mItemArray, urls, getActivity().getApplicationContext(), R.layout.draggable_grid_cell, R.id.item_layout, true);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(true);
        // A null custom drag item leaves the drag visuals to the library's default.
        mDragListView.setCustomDragItem(null);


        return view;
    }


}
