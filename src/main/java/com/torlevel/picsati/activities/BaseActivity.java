/*
 * Gives each screen shared plumbing: an app-wide event logger, a single loading overlay,
 * two-button alerts, a phone call to the shop, and saving a bitmap to a file. onCreate starts the
 * SDK only while the shared logger is still null, so later screens reuse it. showLoader and
 * hideLoader both post to the UI thread and use loaderView as their on/off flag. callPicsatiLeb
 * and onRequestPermissionsResult form a two-step path: the first call asks for CALL_PHONE, and a
 * granted answer re-enters callPicsatiLeb, which then dials. getOutputMediaFileUri names a target
 * file, and saveBitmap writes a JPEG into it.
 */
package com.torlevel.picsati.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.MyCustomIndicator;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.models.AlertResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every screen: the event logger, the loading overlay, alerts, the call to the shop and
 * saving a picked picture to a file.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A tel: URI handed to ACTION_CALL, which dials at once without a dialer screen and so needs
     * the CALL_PHONE permission.
     */
    private static final String PICSATI_LEB_PHONE = "tel:0000000000000";

    /**
     * Non-null exactly while an overlay is attached. Both fields are touched only inside
     * runOnUiThread blocks, so show and hide never race on them.
     */
    private View loaderView;
    private MyCustomIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger lives in the shared singleton, so only a screen created while it is null
        // initialises the SDK.
        if (PicsatiSharedClass.getInstance().logger == null) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            PicsatiSharedClass.getInstance().logger = AppEventsLogger.newLogger(getApplicationContext());
        }
    }

    /**
     * Installs the screen's toolbar with the title and a back arrow.
     */
    protected void setUpToolbarWithBack(CharSequence title) {
        // Requires a layout with a view of id toolbar, so setContentView must run first. Once
        // setSupportActionBar runs, getSupportActionBar is non-null on the next line.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through onBackPressed, so a subclass that overrides it, such as
                // SignupActivity, sees both the arrow and the system back key.
                onBackPressed();
            }
        });
        setTitle(title);
    }

    /**
     * Covers the screen with the spinning indicator. Callers run on any thread.
     */
    public void showLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show while the overlay is up returns here, so overlays never stack and
                // one hideLoader always removes it.
                if (loaderView != null) {
                    return;
                }
                ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // Inflated against root only for layout params (attach false), then added last
                // below so it is drawn over the existing content.
                loaderView = getLayoutInflater().inflate(R.layout.loader, root, false);
                indicator = new MyCustomIndicator();
                indicator.context = BaseActivity.this;
                ((ImageView) loaderView.findViewById(R.id.loader_image)).setImageDrawable(indicator);
                root.addView(loaderView);
                indicator.start();
            }
        });
    }

    /**
     * Removes the overlay; does nothing when none is showing.
     */
    public void hideLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaderView == null) {
                    return;
                }
                // The animation is stopped before the view is detached. Both fields are reset so
                // the next showLoader builds a fresh overlay and indicator.
                indicator.stop();
                ((ViewGroup) loaderView.getParent()).removeView(loaderView);
                loaderView = null;
                indicator = null;
            }
        });
    }

    /**
     * The OK button maps to onOkClicked and the cancel button to onCancelClicked. Closing the
     * dialog any other way, such as with back or a tap outside, reports neither callback.
     */
    public void showAlert(String title, String message, String okText, String cancelText, final AlertResult alertResult) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertResult.onOkClicked();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertResult.onCancelClicked();
                    }
                })
                .show();
    }

    /**
     * Calls the shop, asking for CALL_PHONE first when it is not granted; the call is then made
     * from onRequestPermissionsResult.
     */
    public void callPicsatiLeb() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    PicsatiConstants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            // Reached only when the permission is already granted, either on the first try or on
            // the re-entry from onRequestPermissionsResult.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(PICSATI_LEB_PHONE)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty, so its length is checked before index 0. A denial or another
        // request code leaves the call unmade, and the re-entry runs the permission check again,
        // which now passes.
        if (requestCode == PicsatiConstants.MY_PERMISSIONS_REQUEST_CALL_PHONE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPicsatiLeb();
        }
    }

    /**
     * A new file in the app's pictures folder, named by the time.
     */
    public Uri getOutputMediaFileUri(int type) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Makes sure the folder exists. On a folder that is already there it just returns false.
        dir.mkdirs();
        // Milliseconds in the stamp keep two calls within the same second from sharing a name.
        // Locale.US keeps the digits ASCII whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
    }

    /**
     * Writes the bitmap as a JPEG to the file of uri and returns its path, or null when it fails.
     */
    public String saveBitmap(Bitmap bitmap, Uri uri) {
        if (bitmap == null || uri == null) {
            return null;
        }
        // Only uri.getPath is used, so uri must be a file URI such as the one
        // getOutputMediaFileUri returns.
        File file = new File(uri.getPath());
        // An existing file is overwritten. try-with-resources closes the stream whether the write
        // succeeds or fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Open or write failures land here and reach the caller only as a null path.
            e.printStackTrace();
            return null;
        }
    }
}
