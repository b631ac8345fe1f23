/*
 * Lists category entries and sends a tap to the hosting MainActivity, which acts on it by entry
 * type. The fragment makes an empty list and wraps it in an adapter. It then asks the activity to
 * reload, so the items get filled in through the public list and adapter fields. A
 * swipe-to-refresh gesture is handed to a listener set from outside. The home option menu is
 * hidden on resume and shown again when an entry is tapped.
 */
package com.torlevel.picsati.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torlevel.picsati.R;
import com.torlevel.picsati.activities.MainActivity;
import com.torlevel.picsati.adapters.CategoriesAdapter;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.CategoryListItem;
import com.torlevel.picsati.models.OnRefreshListener;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener {
    Context mContext;
    /**
     * Public, and the same object the adapter shows, so whoever fills it must notify
     * categoriesAdapter afterwards.
     */
    public ArrayList<CategoryListItem> categoryListItems;
    public CategoriesAdapter categoriesAdapter;
    ListView listView;
    OnRefreshListener onRefreshListener;

    public CategoriesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        mContext = getContext();

        listView = (ListView)view.findViewById(R.id.listView);
        // A new empty list is made on every view creation, so entries loaded for an earlier view
        // are gone until the next reload.
        categoryListItems = new ArrayList<>();
        categoriesAdapter = new CategoriesAdapter(mContext);
        categoriesAdapter.setCategoriesItems(categoryListItems);
        listView.setAdapter(categoriesAdapter);

        ((MainActivity)getActivity()).reloadCategoriesFragment();

        listView.setOnItemClickListener(this);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Passes the swipe on to the listener when one is set, then clears the spinner at once,
        // without waiting for any reload to finish.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(onRefreshListener!=null)
                    onRefreshListener.onSwipeToRefresh();
                refreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideHomeOptionMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes categoryListItems directly, since that is the list the adapter
        // shows.
        CategoryListItem categoryListItem = categoryListItems.get(position);
        Log.v("DevLog", "categoryListItem Clicked");
        ((MainActivity) getActivity()).showHomeOptionMenu();
        // Each entry type goes to its own activity action. Featured and trending entries share one
        // method and differ only in the special category type they pass. A type not listed here
        // does nothing beyond showing the menu.
        switch (categoryListItem.categoryListItemType) {
            case CategoryListItemTypeCategory:
                ((MainActivity) getActivity()).categoryClicked(categoryListItem);
                break;
            case CategoryListItemTypeFeatured:
                Log.v("DevLog", "CategoryListItemTypeFeatured Clicked");
                ((MainActivity) getActivity()).goToProductsFromSpecialCategory(PicsatiSharedClass.SpecialCategoryType.SpecialCategoryTypeFeatured, categoryListItem);
                break;
            case CategoryListItemTypeTrending:
                Log.v("DevLog", "CategoryListItemTypeTrending Clicked");
                ((MainActivity) getActivity()).goToProductsFromSpecialCategory(PicsatiSharedClass.SpecialCategoryType.SpecialCategoryTypeTrending, categoryListItem);
                break;
            case CategoryListItemTypeRegularBook:
                ((MainActivity) getActivity()).goToRegularBookFragment();
                break;
        }
    }
}
