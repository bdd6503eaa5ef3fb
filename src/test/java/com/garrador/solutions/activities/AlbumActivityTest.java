/*
 * Robolectric tests that drive AlbumActivity from the start screen. A shadowed MediaStore decodes
 * the chosen picture, and helpers write a two-tone JPEG with an EXIF orientation and deliver it as
 * the result of the album's pick or capture request. shownPhoto then pumps the main looper until
 * the StickerView's background holds the decoded bitmap or the album finishes. The tests check
 * turning and scaling, the cancel and bad-image paths back to MainActivity with their toasts,
 * helmet stickers placed at the centre, and saving into PUBLIC.FINAL_BITMAP before opening
 * SharingActivity. assertOpened and assertBackToMain are static so that the other activity tests
 * reuse them.
 */
package com.garrador.solutions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;
import com.garrador.solutions.my_lib.FanyDrawableSticker;
import com.garrador.solutions.wuapnjie_library.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumActivityTest.DecodingMedia.class)
public class AlbumActivityTest {

    /** The host's media store, which decodes the picture as a device's does (Robolectric's gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Replaces getBitmap for the whole test class. The stream is closed by try-with-resources,
         * and BitmapFactory yields null for bytes it cannot decode, such as the empty file used in
         * the error test.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Chooses Gallery or Camera on the start screen and opens the album it starts. */
    private AlbumActivity openAlbum(int choice, String... permissions) {
        // Permissions must be granted before MainActivity is set up, because the album's checks
        // read them when it starts. Passing fewer permissions drives the denied-permission toasts.
        shadowOf(app).grantPermissions(permissions);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(choice).performClick();
        // The album is built from the intent that MainActivity actually started, so any PUBLIC
        // fields set by the button click are already in place.
        return Robolectric.buildActivity(AlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private AlbumActivity openAlbum(int choice) {
        return openAlbum(choice, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A 200x100 JPEG, black on the left and white on the right, with the given EXIF orientation. */
    private static void writePhoto(OutputStream out, File file, int orientation) throws Exception {
        // The frame is 200x100. It is cleared to white, and only the clipped left square 0..100 is
        // painted black.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.BLACK);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The stream must be closed before ExifInterface rewrites the file at its path.
        out.close();
        // The camera test passes null because its output is a content Uri with no file path, so
        // that photo gets no EXIF tag at all.
        if (file != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    /** Waits for the decoding task and returns the photo it set as the StickerView's background, or null when it left. */
    private static Bitmap shownPhoto(Activity album) throws InterruptedException {
        View stickerView = album.findViewById(R.id.sticker_view);
        // Polls for at most 500 rounds of 10 ms (about 5 s), idling the main looper each round so
        // that results posted by the decoding task can run. It stops early once a BitmapDrawable
        // appears or the album starts finishing.
        for (int i = 0; i < 500 && !(stickerView.getBackground() instanceof BitmapDrawable) && !album.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 100 ms lets delayed main-thread work run, such as a finish that follows a
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // If the loop ran out without a bitmap while the album is still open, this cast throws and
        // fails the test.
        return album.isFinishing() ? null : ((BitmapDrawable) stickerView.getBackground()).getBitmap();
    }

    private AlbumActivity pickTurnedPhoto(AlbumActivity album) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // The album fires its gallery request during setup, so it is already queued here.
        IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // ORIENTATION_ROTATE_90 makes the album turn the 200x100 frame upright into 100x200.
        writePhoto(new FileOutputStream(photo), photo, ExifInterface.ORIENTATION_ROTATE_90);
        // A file Uri is delivered, so the shadowed getBitmap opens it through the content
        // resolver.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return album;
    }

    /**
     * These loose thresholds absorb JPEG noise and the blur from scaling near the black and white
     * border.
     */
    private static boolean isDark(int pixel) {
        return Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static boolean isLight(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }

    /** The activity finished and started the next screen, this one. */
    static void assertOpened(Class<?> next, Activity activity) {
        // Both conditions are checked: the activity is finishing, and its next started intent
        // names the given class.
        assertTrue(activity.isFinishing());
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static void assertBackToMain(Activity album, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertOpened(MainActivity.class, album);
    }

    @Test
    public void galleryPhotoIsTurnedByItsExifScaledToTheScreenAndShown() throws Exception {
        AlbumActivity album = pickTurnedPhoto(openAlbum(R.id.galleryButton));
        Bitmap shown = shownPhoto(album);

        // 200x100 turned to 100x200, then fitted into 320 x 470*0.85 by its height.
        assertEquals(199, shown.getWidth());
        assertEquals(399, shown.getHeight());
        // A quarter turn moves the black left half to the top, so y=100 is dark and y=300 is
        // light.
        assertTrue(isDark(shown.getPixel(100, 100)));
        assertTrue(isLight(shown.getPixel(100, 300)));
        // mainLayout keeps the 320 screen width but takes the photo's height, while
        // rootEditingLayout matches the photo exactly.
        assertEquals(320, album.findViewById(R.id.mainLayout).getLayoutParams().width);
        assertEquals(399, album.findViewById(R.id.mainLayout).getLayoutParams().height);
        assertEquals(199, album.findViewById(R.id.rootEditingLayout).getLayoutParams().width);
        assertEquals(399, album.findViewById(R.id.rootEditingLayout).getLayoutParams().height);
    }

    @Test
    public void cameraPhotoComesBackAndACancelledCaptureIsDeleted() throws Exception {
        AlbumActivity album = openAlbum(R.id.cameraButton);
        IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // This is the Uri the album asked the camera to write into. The test writes the picture
        // there itself, as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With no EXIF tag the photo stays 200x100, and width limits it: 320/200 = 1.6 gives
        // 320x160. That is well under the 399 height limit.
        writePhoto(app.getContentResolver().openOutputStream(output), null, 0);
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Bitmap shown = shownPhoto(album);
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // The point (10, 80) lies inside the scaled black left half.
        assertTrue(isDark(shown.getPixel(10, 80)));

        AlbumActivity cancelled = openAlbum(R.id.cameraButton);
        capture = shadowOf(cancelled).getNextStartedActivityForResult();
        Uri unused = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An empty entry is created at the output Uri so that its later deletion can be observed.
        app.getContentResolver().openOutputStream(unused).close();
        shadowOf(cancelled).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertBackToMain(cancelled, "no action performed");
        try {
            // Once the cancelled capture's entry is gone, opening it throws FileNotFoundException,
            // which is the expected outcome.
            app.getContentResolver().openInputStream(unused);
            throw new AssertionError("the cancelled capture's file is still there");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void deniedPermissionCancelledPickUnreadableImageAndBackReturnToMain() throws Exception {
        // With no permission at all, the gallery choice is refused with the storage toast.
        assertBackToMain(openAlbum(R.id.galleryButton, new String[0]), "Allow 'STORAGE PERMISSION' to access Gallery");
        // Storage alone is not enough: the gallery choice still returns to the start screen with
        // the camera-permission toast.
        assertBackToMain(openAlbum(R.id.galleryButton, Manifest.permission.WRITE_EXTERNAL_STORAGE), "Allow 'CAMERA PERMISSION' to access Camera");

        AlbumActivity album = openAlbum(R.id.galleryButton);
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertBackToMain(album, "no action performed");

        album = openAlbum(R.id.galleryButton);
        // No file exists at this path yet, so decoding fails before any image is read.
        Intent missing = new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")));
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, missing);
        // A path that cannot be opened gives the "inappropriate" toast.
        assertBackToMain(album, "Image format is inappropriate");

        album = openAlbum(R.id.galleryButton);
        // Creates the same path as an empty file. It can now be opened but cannot be decoded,
        // which leads to the other message.
        new FileOutputStream(missing.getData().getPath()).close();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, missing);
        // Here shownPhoto returns null, because the decoding task finishes the album instead of
        // showing a photo.
        shownPhoto(album);
        assertBackToMain(album, "Image format is not correct");

        album = openAlbum(R.id.galleryButton);
        album.onBackPressed();
        assertOpened(MainActivity.class, album);
    }

    @Test
    public void eachHelmetButtonAddsItsStickerAtTheCentreWithTheNextId() {
        AlbumActivity album = openAlbum(R.id.galleryButton);
        StickerView stickerView = album.findViewById(R.id.sticker_view);
        // Covers 14 buttons: helmetIds1..7 for i < 7 and helmetIds_l1.._l7 after. For example, i =
        // 9 gives "_l3", the button helmetIds_l3, and the drawable l3 (9 - 6).
        for (int i = 0; i < 14; i++) {
            String number = (i < 7 ? "" : "_l") + (i % 7 + 1);
            album.findViewById(app.getResources().getIdentifier("helmetIds" + number, "id", app.getPackageName())).performClick();
            int drawable = app.getResources().getIdentifier(i < 7 ? "helmet" + number : "l" + (i - 6), "drawable", app.getPackageName());
            FanyDrawableSticker sticker = (FanyDrawableSticker) stickerView.getCurrentSticker();
            // Sticker ids count up from 0 in click order.
            assertEquals(i, sticker.getImageId());
            Bitmap expected = ((BitmapDrawable) app.getDrawable(drawable)).getBitmap();
            assertTrue(((BitmapDrawable) sticker.getDrawable()).getBitmap().sameAs(expected));
            // The drawable's own centre is mapped through the sticker's matrix, which must land on
            // the view's centre within 0.01 px.
            float[] centre = {sticker.getDrawableWidth() / 2f, sticker.getDrawableHeight() / 2f};
            sticker.getMatrix().mapPoints(centre);
            assertEquals(stickerView.getWidth() / 2f, centre[0], 0.01);
            assertEquals(stickerView.getHeight() / 2f, centre[1], 0.01);
        }
    }

    @Test
    public void saveHandsThePhotoWithItsStickersButNoIconsToSharing() throws Exception {
        AlbumActivity album = pickTurnedPhoto(openAlbum(R.id.galleryButton));
        shownPhoto(album);
        album.findViewById(R.id.helmetIds1).performClick();
        album.findViewById(R.id.saveButtonId).performClick();

        // The saved image has the shown photo's 199x399 size, not the screen's size.
        Bitmap saved = PUBLIC.FINAL_BITMAP;
        assertEquals(199, saved.getWidth());
        assertEquals(399, saved.getHeight());
        // At the centre, where the helmet was placed, the helmet's red covers the photo.
        int helmet = saved.getPixel(99, 199);
        assertEquals(Color.rgb(220, 30, 30), helmet);
        // Beyond the helmet's corners, where the icons are on screen, the photo shows.
        assertTrue(isLight(saved.getPixel(99 + 66, 199 + 51)));
        assertTrue(isDark(saved.getPixel(99 - 66, 199 - 51)));
        // Unlike the other transitions, saving leaves the album open while SharingActivity starts.
        assertFalse(album.isFinishing());
        assertEquals(SharingActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }
}
