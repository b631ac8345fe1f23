/*
 * Shows the subcategories of one category in a grid and opens the products screen for a tapped
 * one. Whoever creates the fragment sets the public category fields before its view is made. Each
 * view creation then fetches that category's subcategories, replaces the grid's list with the
 * response, and logs a category-entered event. A tap starts ProductsActivity with the
 * subcategory's id and name and the category name.
 */
package com.torlevel.picsati.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.torlevel.picsati.R;
import com.torlevel.picsati.activities.ProductsActivity;
import com.torlevel.picsati.adapters.SubCategoriesAdapter;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.SubCategory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SubCategoriesFragment extends Fragment implements AdapterView.OnItemClickListener {

    Context mContext;
    ArrayList<SubCategory> subCategories;
    SubCategoriesAdapter subCategoriesAdapter;
    GridView gridView;
    /**
     * Read when the view is created to build the fetch, so it must be set before the fragment is
     * shown.
     */
    public int categoryId;
    public String categoryName;
    public String categoryImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, which the adapter and the request get in place of the
        // activity.
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subcategories, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        // The adapter keeps this same list, so filling it and calling notifyDataSetChanged updates
        // the grid.
        subCategories = new ArrayList<>();
        subCategoriesAdapter = new SubCategoriesAdapter(mContext);
        subCategoriesAdapter.setSubCategories(subCategories);

        gridView.setAdapter(subCategoriesAdapter);
        gridView.setOnItemClickListener(this);

        // Runs on every view creation, so returning to the fragment loads the subcategories again.
        fetchSubCategories(categoryId);

        String userName = PicsatiSharedClass.getInstance().isLoggedIn(mContext) ? PicsatiSharedClass.getInstance().getUserFullName(mContext) : "Unknown";
        logEnteredToCategoryEvent(categoryName, userName);

        return view;
    }

    public void logEnteredToCategoryEvent(String categoryName, String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("CategoryName", categoryName);
        bundle.putString("UserName", userName);
        PicsatiSharedClass.getInstance().logger.logEvent("Entered To Category", bundle);
    }

    public void fetchSubCategories(int categoryId){

        // The anonymous TypeToken subclass keeps the generic element type, so Gson can parse into
        // a list of SubCategory.
        Type subCategoriesArrayListType = new TypeToken<ArrayList<SubCategory>>() {
        }.getType();
        Requester.makeGetRequest(mContext, PicsatiConstants.getSubCategoriesService(categoryId), null, false, subCategoriesArrayListType, new RequesterResult() {
            @Override
            public void onResponse(ArrayList responseArrayList, Object response) {
                Log.v("fetchSubCategories", "Response: "+responseArrayList.toString());
                // Clears before adding, so a new response replaces the old contents instead of
                // adding to them.
                subCategories.clear();
                // Casts the parsed response to the list type passed in the request.
                subCategories.addAll((ArrayList<SubCategory>)response);
                subCategoriesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(HashMap hashMapResponse, Object response) {

            }

            @Override
            public void onError(String errorString) {
                // Failures are only logged; the grid keeps its current contents, which are empty
                // on the first load.
                Log.v("fetchSubCategories", "Error: "+errorString);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes subCategories, the same list the adapter shows.
        SubCategory subCategory = subCategories.get(position);
        Intent intent = new Intent(getActivity(), ProductsActivity.class);
        intent.putExtra("subcategoryId", subCategory.id);
        intent.putExtra("subcategoryName", subCategory.name);
        // The category name is passed along with the subcategory's id and name, under these extra
        // keys.
        intent.putExtra("categoryName", categoryName);
        startActivity(intent);
    }
}
