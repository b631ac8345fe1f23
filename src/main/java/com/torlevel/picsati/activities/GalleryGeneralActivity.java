/*
 * Runs a step-by-step photo order inside one activity, swapping in a new GalleryGeneralFragment
 * for each step and tracking the current step in pageType. When the shared weDoItForYou flag is
 * set the steps are theme, size, album, photos and a reorderable list of the chosen photos;
 * otherwise they are album and photos only. The chosen photos are numbered and written to the
 * local database, and then an album is created on the server by a background task. The server's
 * album id is written back onto each photo. A we-do-it-for-you order then moves on to order
 * details, and an upload order sets the upload flag and finishes. All selections live in the
 * PicsatiSharedClass singleton, so every step and the back button read and write the same state.
 */
package com.torlevel.picsati.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.torlevel.picsati.R;
import com.torlevel.picsati.adapters.GalleryAlbumAdapter;
import com.torlevel.picsati.adapters.GalleryPhotosAdapter;
import com.torlevel.picsati.adapters.MyRecyclerViewAdapter;
import com.torlevel.picsati.adapters.SizesAdapter;
import com.torlevel.picsati.adapters.ThemesAdapter;
import com.torlevel.picsati.fragments.GalleryGeneralFragment;
import com.torlevel.picsati.helpers.DBHelper;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.AlertResult;
import com.torlevel.picsati.models.MobileAlbumResponse;
import com.torlevel.picsati.models.PhoneAlbum;
import com.torlevel.picsati.models.PhonePhoto;
import com.torlevel.picsati.models.PicsatiSize;
import com.torlevel.picsati.models.Theme;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryGeneralActivity extends BaseActivity implements GalleryGeneralFragment.GalleryItemClickedInterface {

    /**
     * Looked up again and given a new click listener at each step; whichever listener was set last
     * decides where the next tap leads.
     */
    FloatingActionButton goNextButton;
    /**
     * Assigned only inside loadGallery, so it is null until the first step has been shown;
     * onCreate always shows one before any item can be clicked.
     */
    FrameLayout nextButtonContainer;
    SizesAdapter sizesAdapter;
    ThemesAdapter themesAdapter;
    GalleryAlbumAdapter galleryAlbumAdapter;
    GalleryPhotosAdapter galleryPhotosAdapter;
    PhoneAlbum selectedAlbum;
    /**
     * Written by loadGallery on every step change; onBackPressed switches on it to rebuild the
     * previous step.
     */
    private MyRecyclerViewAdapter.PageType pageType;
    /**
     * Cleared by the task itself in onPostExecute or onCancelled.
     */
    private CreateMobileAlbumTask createAlbumTask = null;
    /**
     * Adapter positions of the selected photos, stored as strings so that remove("" + position)
     * removes by value instead of calling the remove-by-index overload of ArrayList.
     */
    private ArrayList<String> selectedPositions;

    /**
     * Ensures the "will contact you" toast shows only once per activity instance, even though
     * loadAlbums runs again on back navigation.
     */
    private boolean willContactYouShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_general);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        selectedPositions = new ArrayList<>();


        // Chooses the first step. The -1 passed here is the position that onBackPressed replaces
        // with the stored theme position when returning to this step.
        if(PicsatiSharedClass.getInstance().weDoItForYou) {
            loadThemes(-1);
        } else {
            loadAlbums();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set just before the signup screen opens. It is reset before the retry so
        // that returning here triggers at most one album creation attempt per flag, and the retry
        // is skipped when backFromLogin is set.
        if (PicsatiSharedClass.getInstance().completeOrderOnLoginSuccess) {
            PicsatiSharedClass.getInstance().completeOrderOnLoginSuccess = false;
            if(!PicsatiSharedClass.getInstance().backFromLogin)
                createAlbumOnServer();
        }
    }

    private void goToWeDoDetailsActivity(){

        // Without a login the order is parked: the flag makes onResume call createAlbumOnServer
        // again after signup.
        if (!PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            hideLoader();

            PicsatiSharedClass.getInstance().completeOrderOnLoginSuccess = true;

            Intent intent = new Intent(this, SignupActivity.class);
            startActivity(intent);

        } else {


            // Posting to the main looper makes sure the UI work runs on the UI thread, whichever
            // thread delivered the server response that led here.
            new Handler(this.getMainLooper()).post(new Runnable() {    //post a runnable which will be executed on the application UI thread
                @Override
                public void run() {
                    hideLoader();
                    Intent intent = new Intent(GalleryGeneralActivity.this, OrderDetailsActivity.class);
                    startActivity(intent);
                }

            });
        }
    }

    @Override
    public void galleryGeneralItemClicked(MyRecyclerViewAdapter.PageType pageType, int selectedPosition) {

        // pageType is the type of the list that was tapped, passed in by the fragment.
        switch (pageType) {
            case SELECTTHEME:
            {
                // Stores the theme and its index in the singleton; onBackPressed later passes
                // getSelectedThemePosition back to loadThemes to restore the highlight.
                Theme theme = PicsatiSharedClass.getInstance().getPicsatiThemes().get(selectedPosition);
                PicsatiSharedClass.getInstance().setSelectedTheme(theme, selectedPosition);
                themesAdapter.selectedPosition = selectedPosition;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themesAdapter.notifyDataSetChanged();
                    }
                });


                // loadThemes hides the next-button container, so it is shown only after a theme
                // has been chosen, and its button leads to the size step.
                goNextButton = (FloatingActionButton) findViewById(R.id.fab);
                goNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadSizes(-1);
                    }
                });
                nextButtonContainer.setVisibility(View.VISIBLE);
            }
                break;
            case SELECTSIZE:
            {
                // Same pattern as themes: store the size in the singleton, highlight it, and make
                // the next button lead to albums.
                PicsatiSize size = PicsatiSharedClass.getInstance().getPicsatiSizes().get(selectedPosition);
                PicsatiSharedClass.getInstance().setSelectedSize(size);
                sizesAdapter.selectedPosition = selectedPosition;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sizesAdapter.notifyDataSetChanged();
                    }
                });


                goNextButton = (FloatingActionButton) findViewById(R.id.fab);
                goNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAlbums();
                    }
                });
                nextButtonContainer.setVisibility(View.VISIBLE);
            }
                break;
            case ALBUMS:
                // Opens the photos of the album at the tapped position in the album adapter's
                // array.
                loadGalleryForAlbum(this.galleryAlbumAdapter.array.elementAt(selectedPosition));
                break;
            case PHOTOS:
                // A tap toggles the photo; membership is checked by its URI in the singleton's
                // selected paths.
                PhonePhoto photo = this.selectedAlbum.getAlbumPhotos().elementAt(selectedPosition);

                if(PicsatiSharedClass.getInstance().getSelectedPhotosPaths().contains(photo.getPhotoUri())) {
                    PicsatiSharedClass.getInstance().unselectPhoto(photo);

                    // Refreshes every cell recorded as selected, including the one being removed,
                    // before its position is dropped from the list.
                    for(String index : this.selectedPositions) {
                        this.galleryPhotosAdapter.notifyItemChanged(Integer.parseInt(index));
                    }

                    // Removes the string form of the position. For example, a tap at 4 removes "4"
                    // and leaves the other entries untouched.
                    this.selectedPositions.remove(""+selectedPosition);
                    break;
                } else {
                    // At the cap the photo is not added, but the cell is still refreshed below.
                    if(PicsatiSharedClass.getInstance().getSelectedPhotos().size() >= PicsatiConstants.maximumWD4UImages) {
                        Toast.makeText(this, getString(R.string.reached_max_wd4u), Toast.LENGTH_LONG).show();
                    } else {
                        PicsatiSharedClass.getInstance().selectPhoto(photo);
                        this.selectedPositions.add(""+selectedPosition);
                    }

                    this.galleryPhotosAdapter.notifyItemChanged(selectedPosition);
                    break;
                }
        }
    }

    /**
     * Uses replace without a back stack, so the system back button does not pop fragments;
     * onBackPressed rebuilds the earlier step by hand.
     */
    private void showFragment(GalleryGeneralFragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.contentFragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Common step switch: records pageType, builds a fragment with the given adapter, layout and
     * column count, shows it, and sets the next-button container's visibility. The list steps pass
     * GONE, and the photo steps pass VISIBLE.
     */
    private void loadGallery(MyRecyclerViewAdapter.PageType pageType, MyRecyclerViewAdapter adapter, GalleryGeneralFragment.GeneralViewDisplayType displayType, int spanCount, int buttonVisibility) {
        this.pageType = pageType;

        GalleryGeneralFragment fragment = new GalleryGeneralFragment();
        fragment.setupGallery(this, pageType, adapter, displayType, spanCount);

        showFragment(fragment);

        nextButtonContainer = (FrameLayout) findViewById(R.id.nextButtonContainer);
        nextButtonContainer.setVisibility(buttonVisibility);
    }

    /**
     * position is the theme to highlight: -1 when coming from onCreate, or the stored selection
     * when coming back from sizes.
     */
    private void loadThemes(int position) {
        setTitle(getString(R.string.title_choose_theme));

        this.themesAdapter = new ThemesAdapter(this, MyRecyclerViewAdapter.PageType.SELECTTHEME, PicsatiSharedClass.getInstance().getPicsatiThemes(), position);
        loadGallery(MyRecyclerViewAdapter.PageType.SELECTTHEME, this.themesAdapter, GalleryGeneralFragment.GeneralViewDisplayType.LIST, 0, View.GONE);
    }

    /**
     * Mirrors loadThemes; onBackPressed passes the stored size position when returning from
     * albums.
     */
    private void loadSizes(int position) {
        this.sizesAdapter = new SizesAdapter(this, MyRecyclerViewAdapter.PageType.SELECTSIZE, PicsatiSharedClass.getInstance().getPicsatiSizes(), position);
        setTitle(getString(R.string.title_choose_size));
        loadGallery(MyRecyclerViewAdapter.PageType.SELECTSIZE, this.sizesAdapter, GalleryGeneralFragment.GeneralViewDisplayType.LIST, 0, View.GONE);
    }

    /**
     * Builds a two-column album grid. In we-do-it-for-you mode the contact toast appears on the
     * first visit only.
     */
    private void loadAlbums() {

        if(PicsatiSharedClass.getInstance().weDoItForYou && !willContactYouShowed) {
            Log.v("Picsati", getString(R.string.will_contact_you_wd4u));
            willContactYouShowed = true;
            Toast.makeText(this, getString(R.string.will_contact_you_wd4u), Toast.LENGTH_LONG).show();
        } else {
            Log.v("Picsati", "Not a we do it for you order");
        }

        this.galleryAlbumAdapter = new GalleryAlbumAdapter(this, MyRecyclerViewAdapter.PageType.ALBUMS);
        loadGallery(MyRecyclerViewAdapter.PageType.ALBUMS, this.galleryAlbumAdapter, GalleryGeneralFragment.GeneralViewDisplayType.GRID, 2, View.GONE);

        if(PicsatiSharedClass.getInstance().weDoItForYou) {
            setTitle(getString(R.string.title_select_photos));
        } else {
            setTitle(getString(R.string.title_select_photos_upload));
        }
    }

    /**
     * Keeps the album so that back navigation from the reorder step can rebuild the same
     * three-column photo grid; the next button leads to loadSelectedPhotosGallery.
     */
    private void loadGalleryForAlbum(PhoneAlbum album) {
        this.selectedAlbum = album;
        this.galleryPhotosAdapter = new GalleryPhotosAdapter(this, MyRecyclerViewAdapter.PageType.PHOTOS, this.selectedAlbum);
        loadGallery(MyRecyclerViewAdapter.PageType.PHOTOS, this.galleryPhotosAdapter, GalleryGeneralFragment.GeneralViewDisplayType.GRID, 3, View.VISIBLE);

        goNextButton = (FloatingActionButton) findViewById(R.id.fab);
        goNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedPhotosGallery();
            }
        });

        if(PicsatiSharedClass.getInstance().weDoItForYou) {
            setTitle(getString(R.string.title_select_photos));
        } else {
            setTitle(getString(R.string.title_select_photos_upload));
        }
    }

    /**
     * Three outcomes. A we-do-it-for-you selection outside the minimum–maximum range only shows a
     * toast. A valid one goes to the draggable reorder grid, after a confirmation dialog if it is
     * below the recommended count. An upload order copies the selected paths into the arranged
     * array and saves immediately, with no reorder step.
     */
    private void loadSelectedPhotosGallery() {

        if(PicsatiSharedClass.getInstance().weDoItForYou && (PicsatiSharedClass.getInstance().getSelectedPhotos().size() < PicsatiConstants.minimumWD4UImages || PicsatiSharedClass.getInstance().getSelectedPhotos().size() > PicsatiConstants.maximumWD4UImages))
        {
            Toast.makeText(GalleryGeneralActivity.this, "Please select between 1 and 30 pictures in order to proceed.", Toast.LENGTH_LONG).show();
        }
        else if(PicsatiSharedClass.getInstance().weDoItForYou) {

            if (PicsatiSharedClass.getInstance().getSelectedPhotos().size() < PicsatiConstants.minimumRecommendedWD4UImages) {
                // Cancelling leaves the user on the photo grid with the selection unchanged.
                showAlert("Minimum 15 photos recommended", "Are you sure?", "Continue", "Cancel", new AlertResult() {
                    @Override
                    public void onOkClicked() {
                        setTitle(getString(R.string.title_reorder_photos));
                        // The reorder step passes no adapter, and its next button saves and
                        // creates the album.
                        loadGallery(MyRecyclerViewAdapter.PageType.SELECTEDPHOTOS, null, GalleryGeneralFragment.GeneralViewDisplayType.DRAGGABLE, 3, View.VISIBLE);

                        goNextButton = (FloatingActionButton) findViewById(R.id.fab);
                        goNextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                savePhotosAndCreateAlbum();
                            }
                        });
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            } else {
                setTitle(getString(R.string.title_reorder_photos));
                loadGallery(MyRecyclerViewAdapter.PageType.SELECTEDPHOTOS, null, GalleryGeneralFragment.GeneralViewDisplayType.DRAGGABLE, 3, View.VISIBLE);

                goNextButton = (FloatingActionButton) findViewById(R.id.fab);
                goNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePhotosAndCreateAlbum();
                    }
                });
            }
        } else {
            PicsatiSharedClass.getInstance().copySelectedPhotosPathsToArrangedArray();
            savePhotosAndCreateAlbum();
        }
    }

    /**
     * Saves the arranged order first, so that the list read back below is in the order the user
     * dragged.
     */
    private void savePhotosAndCreateAlbum() {

        PicsatiSharedClass.getInstance().saveArrangedSelectedPhotos();

        ArrayList<PhonePhoto> selectedPhotos = PicsatiSharedClass.getInstance().getSelectedPhotos();

        // The minimum is checked again because this is also the reorder step's next action.
        if(PicsatiSharedClass.getInstance().weDoItForYou && selectedPhotos.size() < PicsatiConstants.minimumWD4UImages)
        {
            Toast.makeText(GalleryGeneralActivity.this, "Please select between 1 and 30 pictures in order to proceed.", Toast.LENGTH_LONG).show();
        }
        else {

            // Numbers the photos in their arranged order. With 3 photos each gets index 0, 1 or 2
            // and total 3, and then gets the id returned by the database insert, which
            // updateSelectedPhotosWithAlbum later uses.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                PhonePhoto photo = selectedPhotos.get(i);

                photo.setPhotoIndex(i);
                photo.setTotalPhotos(selectedPhotos.size());

                int insertedPhotoID = DBHelper.getInstance(this).insertPhoto(photo, PicsatiSharedClass.getInstance().weDoItForYou);
                photo.setPhotoID(insertedPhotoID);
            }

            createAlbumOnServer();
        }
    }

    /**
     * Gate for the server call. Without a login it parks the order behind signup; otherwise it
     * shows the loader and starts the album task.
     */
    private void createAlbumOnServer() {

        if (!PicsatiSharedClass.getInstance().isLoggedIn(this)) {
            PicsatiSharedClass.getInstance().completeOrderOnLoginSuccess = true;

            Intent intent = new Intent(this, SignupActivity.class);
            startActivity(intent);

            hideLoader();
        } else {

            showLoader();

            String userID = PicsatiSharedClass.getInstance().getUserID(this);
            // The request carries the user id together with an MD5 hash of it.
            String hash = PicsatiSharedClass.getInstance().getMD5HashFromString(userID);
            createAlbumTask = new CreateMobileAlbumTask(userID, hash);
            createAlbumTask.execute((Void) null);
        }
    }

    /**
     * Called from the request's success callback with the created album.
     */
    private void updateSelectedPhotosWithAlbum(MobileAlbumResponse result) {
        ArrayList<PhonePhoto> selectedPhotos = PicsatiSharedClass.getInstance().getSelectedPhotos();


        for(PhonePhoto photo : selectedPhotos) {
            // Each stored photo row gets the server album id along with the "0" and "" values
            // passed here.
            DBHelper.getInstance(this).updatePhoto(photo.getPhotoID(), photo.getPhotoUri(), result.data.id, "0", "");
        }

        if(PicsatiSharedClass.getInstance().weDoItForYou) {
            // totalPages holds the photo count as a string; for example, 20 selected photos give
            // "20".
            PicsatiSharedClass.getInstance().getWeDoItForYouModel().albumId = result.data.id;
            PicsatiSharedClass.getInstance().getWeDoItForYouModel().totalPages = ""+selectedPhotos.size();

            goToWeDoDetailsActivity();

        } else {
            hideLoader();
            // An upload order sets the upload flag and closes the activity, without opening order
            // details.
            PicsatiSharedClass.getInstance().setShouldUploadPhotos(this, true);
            finish();
        }
    }

    /**
     * Steps back one page according to the mode and the current pageType; the first step of each
     * mode falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if(PicsatiSharedClass.getInstance().weDoItForYou)
        {
            switch (pageType) {
                case SELECTTHEME:
                    super.onBackPressed();
                    break;
                case SELECTSIZE:
                    loadThemes(PicsatiSharedClass.getInstance().getSelectedThemePosition());
                    break;
                case ALBUMS:
                    loadSizes(PicsatiSharedClass.getInstance().getSelectedSizePosition());
                    break;
                case PHOTOS:
                    loadAlbums();
                    break;
                case SELECTEDPHOTOS:
                    // Returns to the grid of the album the photos were picked from.
                    loadGalleryForAlbum(this.selectedAlbum);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
        else {
            switch (pageType) {
                case ALBUMS:
                    super.onBackPressed();
                    break;
                case PHOTOS:
                    // In upload mode, leaving the photo grid drops the selection; we-do-it-for-you
                    // mode keeps it when going back to albums.
                    PicsatiSharedClass.getInstance().clearSelectedPhotos();
                    loadAlbums();
                    break;
                case SELECTEDPHOTOS:
                    loadGalleryForAlbum(this.selectedAlbum);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    /**
     * Sends the create-album request from doInBackground. The outcome reaches the activity through
     * the RequesterResult callbacks, not through the Boolean result.
     */
    public class CreateMobileAlbumTask extends AsyncTask<Void, Void, Boolean> {

        private final String userID;
        private final String hash;


        CreateMobileAlbumTask(String userID, String hash) {
            this.userID = userID;
            this.hash = hash;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try  {
                // Create Service parameters
                HashMap<String, String> parameters = new HashMap<String,String>();
                parameters.put("id", this.userID);
                parameters.put("hash", this.hash);


                // The anonymous TypeToken subclass captures MobileAlbumResponse as the type handed
                // to the requester with the request.
                Type typeToken = new TypeToken<MobileAlbumResponse>(){}.getType();
                RequesterResult requestResult = new RequesterResult() {
                    @Override
                    public void onResponse(HashMap result, Object object) {
                        // The requester delivers the parsed response as object, which is cast to
                        // the type given by typeToken.
                        MobileAlbumResponse response = (MobileAlbumResponse)object;

                        updateSelectedPhotosWithAlbum(response);
                    }

                    @Override
                    public void onResponse(ArrayList resultArray, Object object) {

                    }

                    @Override
                    public void onError(String message) {
                        // A server or network error hides the loader and shows the message from
                        // the requester.
                        hideLoader();
                        Toast.makeText(GalleryGeneralActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                };

                // Request the creation of the album on the server
                Requester.makeGetRequest(GalleryGeneralActivity.this, PicsatiConstants.createMobileAlbumService(), parameters, false, typeToken , requestResult);

            } catch (Exception e) {

                // Only an exception thrown while issuing the request reaches here; returning false
                // makes onPostExecute show the generic error toast.
                hideLoader();

                return false;
            }

            // true means the request was issued, not that the album was created.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Releases the reference once the task has finished.
            createAlbumTask = null;

            if (success) {
            } else {
                Toast.makeText(GalleryGeneralActivity.this, "An error has occurred", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute call, so the reference is released here as
            // well.
            createAlbumTask = null;
        }
    }
}
