/*
 * Home screen with buttons that open the photo gallery in one of two modes, a menu button, and a
 * banner strip that moves itself. The two gallery buttons share a permission check. When storage
 * read access is missing, the check asks for it, and the permission result then continues the flow
 * for the button that asked. A Timer started with the view scrolls the banners every three seconds
 * and is cancelled when the view is destroyed. A screen event with the user's name is logged each
 * time the view is created.
 */
package com.torlevel.picsati.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevel.picsati.R;
import com.torlevel.picsati.activities.GalleryGeneralActivity;
import com.torlevel.picsati.activities.MainActivity;
import com.torlevel.picsati.activities.SignupActivity;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment {
    private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_WRITE_EXTERNAL_STORAGE = 0;
    private Activity thisActivity;
    LayoutInflater inflater;
    /**
     * Index of the next banner to scroll to, cycling 0, 1, 2.
     */
    private int bannerIndex = 0;
    /**
     * Records whether the pending permission request came from the we-do-it-for-you button, so the
     * result opens the gallery in that mode.
     */
    private boolean weDoItForYouAsked = false;
    private Timer timer;

    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;

        thisActivity = getActivity();

        View view = inflater.inflate(R.layout.content_main, container, false);

        Button loadImageButton = (Button) view.findViewById(R.id.buttonLoadPicture);
        loadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageFromGallery(v);
            }
        });

        Button weDoItForYouButton = (Button) view.findViewById(R.id.buttonWeDoItForYou);
        weDoItForYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonWeDoItForYou(v);
            }
        });

        ImageView menuButton = (ImageView) view.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showMenu();
            }
        });

        Button createAlbumButton = (Button) view.findViewById(R.id.buttonCreateAlbum);
        createAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlbum(v);
            }
        });

        final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.bannersScrollView);
        // Returning true consumes every touch, so the banners cannot be scrolled by hand and only
        // the timer moves them.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // TimerTask runs off the main thread. Posting through a Handler made here runs the
        // animation on the UI thread every 3000 ms, starting at once, until the view is destroyed.
        timer = new Timer();
        final Handler handler = new Handler();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each banner step is one screen width: with a width of 1080, scrollX goes to 0, 1080,
        // 2160, then back to 0.
        final int width = size.x;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // After three ticks the index reaches 3, and it is reset to 0 before use,
                        // so the fourth tick scrolls back to the first banner.
                        if (bannerIndex > 2) {
                            bannerIndex = 0;
                        }

                        ObjectAnimator.ofInt(scrollView, "scrollX", width * bannerIndex++).setDuration(500).start();
                    }
                });
            }
        }, 0, 3000);


        // Users who are not logged in are logged as "Unknown".
        String userName = PicsatiSharedClass.getInstance().isLoggedIn(getActivity()) ? PicsatiSharedClass.getInstance().getUserFullName(getActivity()) : "Unknown";
        logPhotoBooksScreenEvent(userName);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further timer runs, so no new scroll posts are made for a view that is gone.
        timer.cancel();
    }

    public void logPhotoBooksScreenEvent(String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("UserName", userName);
        PicsatiSharedClass.getInstance().logger.logEvent("PhotoBooks Screen", bundle);
    }

    public void buttonWeDoItForYou(View view) {
        // Opens the gallery here only when permission is already granted; otherwise the request
        // goes out and onRequestPermissionsResult continues the flow.
        if (canLoadPhotos(view)) {
            goToGalleryAlbumsActivity(true);
        }
    }

    public void createAlbum(View view) {
        // Only shows a toast; no album is created.
        Toast.makeText(thisActivity, "Coming soon!", Toast.LENGTH_LONG).show();
    }

    public void goToLogin(View view) {
        Intent intent = new Intent(getActivity(), SignupActivity.class);
        startActivity(intent);
    }

    private boolean canLoadPhotos(View view) {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when Android reports that an explanation should be
            // shown, typically after an earlier denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(thisActivity, "Read External Storage permission " +
                        "allows us get your images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            }
            // Calling the Fragment's requestPermissions sends the result to this fragment's
            // onRequestPermissionsResult, which opens the flow of the button that asked.
            weDoItForYouAsked = view.getId() == R.id.buttonWeDoItForYou;
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_WRITE_EXTERNAL_STORAGE);
        } else {
            return true;
        }
        // Reached only after a request was sent, so the caller does not open the gallery yet.
        return false;
    }

    void goToGalleryAlbumsActivity(Boolean weDoItForYou) {
        // The mode flag is written to the shared singleton before the activity is started.
        PicsatiSharedClass.getInstance().weDoItForYou = weDoItForYou;
        Intent intent = new Intent(getActivity(), GalleryGeneralActivity.class);
        startActivity(intent);
    }

    void loadImageFromGallery(View view) {
        if (canLoadPhotos(view)) {
            // Same as buttonWeDoItForYou but opens the gallery with the mode set to false.
            goToGalleryAlbumsActivity(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_WRITE_EXTERNAL_STORAGE:

                // READ_EXTERNAL_STORAGE is the grant canLoadPhotos checks; its result is read at its
                // own place in permissions, since the answer may come in another order than the
                // request's. A grant opens the gallery in the mode of the button that asked.
                int readIndex = Arrays.asList(permissions).indexOf(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                // A cancelled request returns empty arrays, so readIndex is -1 and nothing opens;
                // a denial also leaves the screen as it is.
                if (readIndex >= 0 && grantResults[readIndex] == PackageManager.PERMISSION_GRANTED) {
                    goToGalleryAlbumsActivity(weDoItForYouAsked);
                }
                break;
        }
    }

}
