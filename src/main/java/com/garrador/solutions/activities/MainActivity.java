/*
 * The app's start screen. It stores the display size in PUBLIC's static fields and routes to the
 * other screens. Both the gallery and the camera buttons open AlbumActivity and differ only in the
 * value they write to PUBLIC.GALLERY_OR_CAMERA first. The face filter button opens
 * FaceFilterActivity directly.
 */
package com.garrador.solutions.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;

/**
 * The start: records the screen's size, which AlbumActivity scales the photo to, and offers the
 * gallery, the camera and the face filter.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // These are the display's pixel dimensions, read on each creation of this screen. Other
        // screens read them later from PUBLIC.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        PUBLIC.screenWidth = displayMetrics.widthPixels;
        PUBLIC.screenHeight = displayMetrics.heightPixels;

        findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is set before AlbumActivity starts, since that screen is opened by
                // both buttons.
                PUBLIC.GALLERY_OR_CAMERA = 1;
                openScreen_Function(AlbumActivity.class);
            }
        });

        findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same screen as the gallery button. Only this flag differs.
                PUBLIC.GALLERY_OR_CAMERA = 2;
                openScreen_Function(AlbumActivity.class);
            }
        });

        findViewById(R.id.faceFilterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen_Function(FaceFilterActivity.class);
            }
        });
    }

    /**
     * The screens that come back here start a new MainActivity, so this one finishes.
     */
    private void openScreen_Function(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // With this screen finished, the back stack holds just the opened screen, which is why
        // other screens start MainActivity again to return.
        finish();
    }
}
