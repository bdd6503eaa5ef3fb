/*
 * Shows the picture stored in PUBLIC.FINAL_BITMAP in a zoomable preview and offers four actions:
 * save to the gallery, a general share chooser, Instagram and Twitter. Each action first asks for
 * write-storage permission through TedPermission. Saving gets a target file from
 * FileUtil.getNewFile and writes it on a background SaveImageTask. The share actions insert the
 * bitmap into MediaStore and send the returned content URI in an ACTION_SEND intent. Failures
 * appear as toasts or through callDialog_Function, and back navigation checks
 * PUBLIC.IS_FINAL_BITMAP_FROM_AI to choose between reopening FaceFilterActivity and a normal pop.
 */
package com.garrador.solutions.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.FileUtil;
import com.garrador.solutions.classess.PUBLIC;
import com.garrador.solutions.classess.ZoomableImageView;
import com.garrador.solutions.wuapnjie_library.StickerUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharingActivity extends AppCompatActivity {

    ImageView saveButton, shareButton, instaButton, twiButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView, so any Fresco view in the layout finds the
        // library ready when it is inflated.
        Fresco.initialize(this);
        setContentView(R.layout.activity_sharing);

        ZoomableImageView imagePreview = findViewById(R.id.fanyDrawableId);
        // The preview shows the same static bitmap that the save and share actions later write
        // out.
        imagePreview.setImageBitmap(PUBLIC.FINAL_BITMAP);

        // Listeners are wired only after setContentView, because findViewById needs the inflated
        // layout.
        buttonFunctions();
    }


    /**
     * Save checks its permission inline, while the three share buttons are wrapped by
     * storagePermissionFirst_Function, so their bodies run only after the grant.
     */
    private void buttonFunctions() {
        saveButton = findViewById(R.id.saveId);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        saveImageToGallery_Function();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Toast.makeText(SharingActivity.this, "Allow 'STORAGE PERMISSION' to Save Image", Toast.LENGTH_SHORT).show();
                    }
                };

                // On denial the toast is the only effect, and nothing is written.
                new TedPermission(SharingActivity.this)
                        .setPermissionListener(permissionlistener)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        });

        shareButton = findViewById(R.id.fbId);
        shareButton.setOnClickListener(storagePermissionFirst_Function(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap adds a new MediaStore entry titled "title". Any exception from the
                    // insert or from starting the chooser falls to the catch and shows the dialog.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), PUBLIC.FINAL_BITMAP, "title", null));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The chooser lets the user pick any app that accepts ACTION_SEND with an
                    // image stream.
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    callDialog_Function("Error : User is not Signed In");
                }
            }
        }));

        instaButton = findViewById(R.id.instaId);
        instaButton.setOnClickListener(storagePermissionFirst_Function(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an active, connected network the dialog is shown and nothing is inserted
                // into MediaStore.
                if (isInternetAvailable()) {
                    PackageManager packageManager = getPackageManager();
                    // A null launch intent means the package is not installed or has no launcher
                    // entry, and is treated as not installed.
                    Intent i = packageManager.getLaunchIntentForPackage("com.instagram.android");
                    if (i != null) {

                        try {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // setPackage makes the intent go straight to that app, so no chooser
                            // appears.
                            shareIntent.setPackage("com.instagram.android");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), PUBLIC.FINAL_BITMAP, "I am Happy", "Share happy !")));
                            shareIntent.setType("image/jpeg");
                            // If the app cannot take ACTION_SEND, startActivity throws, and the
                            // catch below shows the dialog.
                            startActivity(shareIntent);

                        } catch (Exception e) {
                            callDialog_Function("Error : 'Instagram' App is not installed or User is not Signed In");
                        }
                    } else {
                        callDialog_Function("'Instagram' App is not installed or User is not Signed In");
                    }

                } else {
                    callDialog_Function("Internet Connection is not available");
                }

            }
        }));

        twiButton = findViewById(R.id.twitterId);
        twiButton.setOnClickListener(storagePermissionFirst_Function(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Twitter");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), PUBLIC.FINAL_BITMAP, "I am Happy", "Share happy !")));
                    shareIntent.setType("image/jpeg");
                    // Lists every activity that can take this send intent, so a Twitter target can
                    // be found among them.
                    List<ResolveInfo> resInfos =
                            getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    boolean isInstalled = false;
                    for (ResolveInfo info : resInfos) {
                        // The first resolved activity whose class name contains lowercase
                        // "twitter" is chosen, and setClassName makes the intent explicit to that
                        // one activity.
                        if (info.activityInfo.name.contains("twitter")) {
                            shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            isInstalled = true;
                            break;
                        }
                    }

                    // The image has already been inserted into MediaStore at this point, so an
                    // entry stays in the gallery even when no Twitter activity matched.
                    if (isInstalled) {
                        startActivity(shareIntent);
                    } else {
                        callDialog_Function("Error : 'Twitter' App is not installed or User is not Signed In");

                    }
                } catch (Exception e) {
                    callDialog_Function("Error : User is not Signed In");
                }

            }
        }));

    }

    /**
     * Each share inserts the image into the gallery, so the click runs only once write storage is
     * granted. A denial shows a toast and inserts nothing.
     */
    private View.OnClickListener storagePermissionFirst_Function(final View.OnClickListener share) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Permission is asked on every click, and v is captured so the wrapped listener
                // receives the view that was tapped.
                new TedPermission(SharingActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                share.onClick(v);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Toast.makeText(SharingActivity.this, "Allow 'STORAGE PERMISSION' to Share Image", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        };
    }

    /**
     * Returns true only when an active network exists and reports connected. A null active
     * network, for example with no connection at all, gives false.
     */
    private boolean isInternetAvailable() {
        boolean haveConnectedNetwork = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            haveConnectedNetwork = true;
        }

        return haveConnectedNetwork;
    }

    /**
     * Builds a message-only dialog with no buttons; setCancelable(true) lets the back key dismiss
     * it.
     */
    private void callDialog_Function(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(true);
        AlertDialog alertD = builder.create();
        alertD.show();
    }

    @Override
    public void onBackPressed() {
        // When the flag is set, it is cleared and FaceFilterActivity is started explicitly instead
        // of popping back. A later back press then takes the normal path.
        if (PUBLIC.IS_FINAL_BITMAP_FROM_AI) {
            PUBLIC.IS_FINAL_BITMAP_FROM_AI = false;
            Intent i = new Intent(this, FaceFilterActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            // finish is overridden below, so the slide transition is applied on this path too.
            finish();

        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is set right after super.finish, so every way of closing, including the
        // system back path, slides out.
        super.finish();
        // Remove the default open and close transitions
        // and add fancy custom transitions for your UI
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * save bitmap to gallery
     */
    private void saveImageToGallery_Function() {
        // A null file means the Pictures subfolder could not be created, and that case shows the
        // "Image File is Empty" toast.
        File file = FileUtil.getNewFile(SharingActivity.this, "PSL_helmets");
        if (file != null) {
            try {
                // The toast appears before the background write runs, so it shows even if writing
                // later fails.
                Toast.makeText(SharingActivity.this, "saving in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // The catch covers only exceptions thrown while starting the task, not exceptions
                // raised inside doInBackground.
                new SaveImageTask().execute(file);
            } catch (Exception e) {
                Toast.makeText(SharingActivity.this, "Phone Low On Memory", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SharingActivity.this, "Image File is Empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-static inner task that uses the activity as context for the gallery notification, and
     * reads only the first file passed in.
     */
    class SaveImageTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... files) {
            StickerUtils.saveImageToGallery(files[0], PUBLIC.FINAL_BITMAP);
            // The gallery is notified after the bitmap has been written, so the file exists when
            // it is scanned.
            StickerUtils.notifySystemGallery(SharingActivity.this, files[0]);
            return null;
        }
    }


}
