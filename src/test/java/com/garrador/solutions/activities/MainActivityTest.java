package com.garrador.solutions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent choose(int buttonId) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachChoiceSetsWhatAlbumActivityReadsAndOpensItsScreen() {
        PUBLIC.GALLERY_OR_CAMERA = 0;
        Intent gallery = choose(R.id.galleryButton);
        assertEquals(1, PUBLIC.GALLERY_OR_CAMERA);
        assertEquals(AlbumActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(320, PUBLIC.screenWidth);
        assertEquals(470, PUBLIC.screenHeight);

        assertEquals(AlbumActivity.class.getName(), choose(R.id.cameraButton).getComponent().getClassName());
        assertEquals(2, PUBLIC.GALLERY_OR_CAMERA);

        assertEquals(FaceFilterActivity.class.getName(), choose(R.id.faceFilterButton).getComponent().getClassName());
        assertEquals(2, PUBLIC.GALLERY_OR_CAMERA);
    }
}
