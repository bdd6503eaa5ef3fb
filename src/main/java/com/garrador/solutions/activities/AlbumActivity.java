/*
 * Lets the user pick or take a photo, shows it as the background of a sticker canvas, and lets
 * them place helmet stickers on it before passing the composed image on for sharing. onCreate asks
 * for storage permission and then camera permission. Once both are granted, onCreate_Function
 * opens the picker and wires up the views. The picker result reaches onActivityResult, and
 * DecodePhotoTask decodes, rotates and scales the photo off the UI thread, then sizes the layouts
 * around it. Every failure, cancel, denial or back press returns to MainActivity and finishes this
 * activity.
 */
package com.garrador.solutions.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;
import com.garrador.solutions.my_lib.FanyDrawableSticker;
import com.garrador.solutions.wuapnjie_library.BitmapStickerIconFany;
import com.garrador.solutions.wuapnjie_library.DeleteIconEvent;
import com.garrador.solutions.wuapnjie_library.LayersIconEvent;
import com.garrador.solutions.wuapnjie_library.RotateIconEvent;
import com.garrador.solutions.wuapnjie_library.Sticker;
import com.garrador.solutions.wuapnjie_library.StickerView;
import com.garrador.solutions.wuapnjie_library.ZoomIconEvent;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class AlbumActivity extends AppCompatActivity {

    RelativeLayout rlRootViewLayout, mainLayout;
    /**
     * Written by onPhotoReturned on the background thread of DecodePhotoTask; it holds the decoded
     * and rotated photo before scaling.
     */
    Bitmap backGroundBitmap;

    private StickerView stickerView;
    private static final String TAG = "FIRNI";
    /**
     * Set whenever a sticker is added, touched down or touched up, so it follows the sticker the
     * user last handled.
     */
    private Sticker currentSticker;
    ImageView buttonSave;

    ImageView button_l1, button_l2, button_l3, button_l4, button_l5, button_l6, button_l7,
            button1, button2, button3, button4, button5, button6, button7;

    /**
     * Fraction of the screen height given to the editing box; it is used both for scaling the
     * photo and for sizing mainLayout, and the two must stay equal for the photo to fit.
     */
    double ratio = 0.85;

    /**
     * Any exception or OutOfMemoryError thrown during setup is caught and shown as a dialog
     * instead of crashing, and the activity stays open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_album);
            easyImageConfiguration_Function(savedInstanceState);
            callGalleryPermission_Function();

        } catch (Exception | OutOfMemoryError e) {
            callDialog_Function("phone low on memory");
        }
    }

    /**
     * Storage permission is asked first, and only its grant goes on to the camera request, so both
     * must be granted even when the gallery source is chosen; a denial at either step leaves for
     * MainActivity.
     */
    private void callGalleryPermission_Function() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                callCameraPermissionFunction();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(AlbumActivity.this, "Allow 'STORAGE PERMISSION' to access Gallery", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
            }
        };
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Its grant is the only path that reaches onCreate_Function, so the picker is never opened and
     * the views are never wired up without both permissions.
     */
    private void callCameraPermissionFunction() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                onCreate_Function();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(AlbumActivity.this, "Allow 'CAMERA PERMISSION' to access Camera", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
            }
        };
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    /**
     * The picker is launched before the views are looked up, which is harmless because its result
     * only arrives later through onActivityResult, after this method has returned. By then
     * stickerView and the layouts that DecodePhotoTask uses are already set.
     */
    private void onCreate_Function() {
        // Only the values 1 (gallery) and 2 (camera) open a picker; any other value opens nothing,
        // so no photo ever arrives.
        if (PUBLIC.GALLERY_OR_CAMERA == 1) {
            EasyImage.openGallery(this, 0);

        } else if (PUBLIC.GALLERY_OR_CAMERA == 2) {

            EasyImage.openCamera(this, 0);
        }

        rlRootViewLayout = findViewById(R.id.rootEditingLayout);
        mainLayout = findViewById(R.id.mainLayout);
        stickerView = findViewById(R.id.sticker_view);


        buttonFunctions();
        backGround_Function();
        optionsOperation_Function();
    }


    /**
     * Wires the save button and fourteen sticker buttons; each sticker button loads its own
     * drawable resource and hands it to getAndSetDrawableFromSVG_Function.
     */
    private void buttonFunctions() {

        buttonSave = findViewById(R.id.saveButtonId);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The canvas, with the photo background and all stickers, is flattened into one
                // bitmap and passed through the static PUBLIC.FINAL_BITMAP, because the intent
                // carries no extras. This activity is not finished, so the user can come back and
                // keep editing.
                PUBLIC.FINAL_BITMAP = stickerView.createBitmap();
                Intent intent = new Intent(AlbumActivity.this, SharingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        button1 = findViewById(R.id.helmetIds1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet1);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button2 = findViewById(R.id.helmetIds2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet2);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button3 = findViewById(R.id.helmetIds3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet3);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button4 = findViewById(R.id.helmetIds4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet4);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button5 = findViewById(R.id.helmetIds5);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet5);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button6 = findViewById(R.id.helmetIds6);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet6);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button7 = findViewById(R.id.helmetIds7);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.helmet7);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l1 = findViewById(R.id.helmetIds_l1);
        button_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l1);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l2 = findViewById(R.id.helmetIds_l2);
        button_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l2);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });
        button_l3 = findViewById(R.id.helmetIds_l3);
        button_l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l3);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l4 = findViewById(R.id.helmetIds_l4);
        button_l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l4);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l5 = findViewById(R.id.helmetIds_l5);
        button_l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l5);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l6 = findViewById(R.id.helmetIds_l6);
        button_l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l6);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });

        button_l7 = findViewById(R.id.helmetIds_l7);
        button_l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable helmetDrawable = getResources().getDrawable(R.drawable.l7);
                getAndSetDrawableFromSVG_Function(helmetDrawable);
            }
        });


    }

    int id = 0;         //id given to the next added sticker

    /**
     * Each call makes a new sticker stamped with the current id and then increments it, so
     * stickers get ids 0, 1, 2 and so on in the order they are added.
     */
    public void getAndSetDrawableFromSVG_Function(Drawable helmetDrawable) {

        FanyDrawableSticker drawableSticker = new FanyDrawableSticker(helmetDrawable, AlbumActivity.this, id);

        id++;


        // The sticker's starting matrix is copied before anything changes it. The matrix
        // translated by -5000, -5000 is set first and then replaced by that copy, so the last
        // matrix passed to the sticker is its original one.
        Matrix backUpMatrix = new Matrix();
        Matrix translationMatrix = new Matrix();

        backUpMatrix.set(drawableSticker.getMatrix());
        translationMatrix.preTranslate(-5000, -5000);

        drawableSticker.setMatrix(translationMatrix);
        drawableSticker.setMatrix(backUpMatrix);


        // Adding the sticker fires onStickerAdded in the listener set by
        // optionsOperation_Function, which makes it the currentSticker.
        stickerView.addSticker(drawableSticker, 1);

    }

    /**
     * Builds the four corner controls on the sticker canvas and sets how the canvas behaves; it
     * does not touch the photo background, which DecodePhotoTask sets later.
     */
    private void backGround_Function() {

        BitmapStickerIconFany deleteIcon = new BitmapStickerIconFany(
                ContextCompat.getDrawable(this,
                        R.drawable.sticker_ic_close_white_18dp), 0);

        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIconFany rotateIcon = new BitmapStickerIconFany(
                ContextCompat.getDrawable(this,
                        R.drawable.sticker_ic_flip_white_18dp), 1);

        rotateIcon.setIconEvent(new RotateIconEvent());


        BitmapStickerIconFany layersIcon = new BitmapStickerIconFany(
                ContextCompat.getDrawable(this,
                        R.drawable.ic_favorite_white_24dp), 2);
        layersIcon.setIconEvent(new LayersIconEvent());


        BitmapStickerIconFany zoomIcon = new BitmapStickerIconFany(
                ContextCompat.getDrawable(this,
                        R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        // The list order here (delete, zoom, layers, rotate) is not the order of the second
        // constructor arguments 0 to 3, so each icon keeps the index given at construction
        // whatever its place in this list.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, layersIcon, rotateIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // An unlocked canvas accepts touches on stickers, and the constrained setting is passed to
        // StickerView as true.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

    }

    /**
     * Most callbacks only log; the ones that matter here track currentSticker and, when a touch
     * misses every sticker, redraw the canvas.
     */
    private void optionsOperation_Function() {
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
                currentSticker = sticker;
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {


            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                currentSticker = sticker;
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerTouchUp(@NonNull Sticker sticker) {
                currentSticker = sticker;
                Log.d(TAG, "onStickerTouchedUp");
            }

            @Override
            public void onStickerNotClicked() {
                stickerView.invalidate();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }
        });
    }

    /**
     * Cancelable, with no buttons, so the user closes it by tapping outside or pressing back.
     */
    private void callDialog_Function(String msg) {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        dialogBox.setMessage(msg);
        dialogBox.setCancelable(true);

        AlertDialog alertDialog = dialogBox.create();
        alertDialog.show();

    }

    /**
     * The saved state is not used; only the folder name for images that EasyImage stores is set.
     * onDestroy clears this configuration again.
     */
    private void easyImageConfiguration_Function(Bundle savedInstanceState) {
        EasyImage.configuration(AlbumActivity.this)
                .setImagesFolderName("PSL helmets");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage picks out its own results from any activity result, so both the gallery and
        // camera launches in onCreate_Function end up in this callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
                Toast.makeText(AlbumActivity.this, "Image format is inappropriate", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
            }

            @Override
            public void onImagePicked(File returnedPhoto, EasyImage.ImageSource source, int type) {
                try {

                    // Orientation is read from the file's EXIF here, on the UI thread, and
                    // decoding happens later in DecodePhotoTask. A missing tag yields
                    // ORIENTATION_UNDEFINED, which leaves the image unrotated.
                    ExifInterface ei = new ExifInterface(returnedPhoto.getPath());
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Decoding a full-size photo can be slow and memory-heavy, so it runs off the
                    // UI thread; the orientation read above travels with the task.
                    new DecodePhotoTask(returnedPhoto, orientation).execute();

                } catch (Exception | OutOfMemoryError e) {
                    Toast.makeText(AlbumActivity.this, "Image format is not correct", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    finish();
                }

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a canceled camera capture can leave a file behind, so only that case
                // deletes one before leaving.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AlbumActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
                Toast.makeText(AlbumActivity.this, "no action performed", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
            }
        });
    }

    /**
     * Uses Bitmap.createBitmap with a rotation matrix and filtering on, so it returns a new
     * bitmap; a 90 or 270 turn swaps width and height, for example 4000×3000 becomes 3000×4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    /**
     * Only the three pure rotation EXIF values change the bitmap. Undefined, normal and the
     * mirrored or transposed values all return the source as it is.
     */
    private Bitmap getRotatedImage_Function(int orientation, Bitmap sourceBitmap) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                sourceBitmap = rotateImage(sourceBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                sourceBitmap = rotateImage(sourceBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                sourceBitmap = rotateImage(sourceBitmap, 270);
                break;

        }

        return sourceBitmap;
    }

    /**
     * Runs on the background thread of DecodePhotoTask, and its return value goes to
     * onPostExecute, where null means failure.
     */
    public Bitmap onPhotoReturned(File returnedPhoto, int orientation) {
        // The file path becomes a file-scheme Uri so that MediaStore can decode it through the
        // content resolver.
        Uri selectedImageUri = Uri.parse(returnedPhoto.toURI().toString());
        try {
            backGroundBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
            backGroundBitmap = getRotatedImage_Function(orientation, backGroundBitmap);

            // If decoding or scaling fails, the catch below lets the method fall through to
            // returning backGroundBitmap. That is null when decoding failed, or the unscaled
            // rotated photo when only scaling failed.
            return calculateWidthHeightRatio_Function();
        } catch (Exception | OutOfMemoryError e) {
            Log.d("wahwah", "e: " + e.toString());
        }
        return backGroundBitmap;
    }

    /**
     * Scales the photo to fit a box screenWidth wide and screenHeight × ratio tall while keeping
     * its aspect ratio. Example on a 1080×1920 screen, where the box is 1080×1632: a 3000×4000
     * photo gives h = 4000 / (3000/1080) = 1440, which is under 1632, so the result is 1080×1440.
     * A 1000×3000 photo gives h = 3240, which is too tall, so h = 1632 and w = 1000 / (3000/1632)
     * ≈ 544.
     */
    private Bitmap calculateWidthHeightRatio_Function() {
        double height = backGroundBitmap.getHeight();
        double width = backGroundBitmap.getWidth();

        // These screen sizes come from the shared PUBLIC class, so they must already be set before
        // this runs.
        double screenHeight = PUBLIC.screenHeight;
        double screenWidth = PUBLIC.screenWidth;

        // first try fitting width
        double h = (height / (width / screenWidth));
        double w;

        // fits in the available height
        if (h < (screenHeight * ratio)) {
            w = screenWidth;
        }
        // too tall: fit height instead
        else {
            h = (screenHeight * ratio);
            w = (width / (height / (screenHeight * ratio)));
        }
        Log.d("wahwah", "(W : " + width + ") (H : " + height + ")");
        Log.d("wahwah", "(w : " + w + ") (h : " + h + ")");
        Log.d("wahwah", " ");

        // The casts truncate, so 544.0 stays 544 and fractions are dropped; filtering is off, so
        // scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(backGroundBitmap, (int) w, (int) h, false);
    }

    /**
     * An inner, non-static task, so it holds the activity and writes its backGroundBitmap field;
     * onPostExecute runs on the UI thread and is the only place the views are resized.
     */
    class DecodePhotoTask extends AsyncTask<Void, Void, Bitmap> {

        File returnedPhoto;
        int orientation;

        DecodePhotoTask(File returnedPhoto, int orientation) {
            this.returnedPhoto = returnedPhoto;
            this.orientation = orientation;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return onPhotoReturned(returnedPhoto, orientation);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // An image that could not be decoded sends the user back to MainActivity.
            if (bitmap == null) {
                Toast.makeText(AlbumActivity.this, "Image format is not correct", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AlbumActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
                return;
            }

            // The outer box is always the full screen width by screenHeight × ratio, for example
            // 1080×1632. This matches the limits used in calculateWidthHeightRatio_Function, so
            // the scaled bitmap always fits inside it.
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(PUBLIC.screenWidth,
                    (int) (PUBLIC.screenHeight * ratio)));
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            // The editing layout is sized to exactly the scaled bitmap and centred in the outer
            // box.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rlRootViewLayout.setLayoutParams(lp);

            Resources resources = getResources();
            // The photo becomes the canvas background rather than a sticker, so it cannot be moved
            // or deleted, yet it is still drawn when the save button calls createBitmap.
            stickerView.setBackground(new BitmapDrawable(resources, bitmap));

        }
    }

    /**
     * EasyImage's configuration is cleared before super.onDestroy, and any exception or
     * OutOfMemoryError thrown here is swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            EasyImage.clearConfiguration(this);
            super.onDestroy();
        } catch (Exception | OutOfMemoryError e) {

        }
    }


    /**
     * Back always opens a new MainActivity with the reverse slide and finishes this one, instead
     * of relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AlbumActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        finish();
    }
}
