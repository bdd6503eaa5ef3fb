/*
 * Checks each start-screen button: it must set the shared PUBLIC fields that AlbumActivity reads,
 * finish MainActivity, and start the matching screen.
 */
package com.garrador.solutions.activities;

import static org.junit.Assert.assertEquals;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private void choose(int button, Class<?> next) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        AlbumActivityTest.assertOpened(next, main);
    }

    @Test
    public void eachChoiceSetsWhatAlbumActivityReadsAndOpensItsScreen() {
        choose(R.id.galleryButton, AlbumActivity.class);
        // Gallery is 1, and the 320x470 screen size recorded here matches the sizes the album
        // tests scale against.
        assertEquals(1, PUBLIC.GALLERY_OR_CAMERA);
        assertEquals(320, PUBLIC.screenWidth);
        assertEquals(470, PUBLIC.screenHeight);

        choose(R.id.cameraButton, AlbumActivity.class);
        assertEquals(2, PUBLIC.GALLERY_OR_CAMERA);

        choose(R.id.faceFilterButton, FaceFilterActivity.class);
        // The face-filter choice leaves the value reading 2, the same as after the camera choice.
        assertEquals(2, PUBLIC.GALLERY_OR_CAMERA);
    }
}
