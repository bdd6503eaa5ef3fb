/*
 * Robolectric tests for SharingActivity. Before each test, a 40x30 red PUBLIC.FINAL_BITMAP and a
 * false face-filter flag are set, because the activity reads them during setup. The tests pinch
 * the zoomable preview, then check save, generic share, Instagram and Twitter. Those checks cover
 * permission toasts, error dialogs, the media scanner broadcast, and the intents each button
 * starts, with other apps installed into the shadow package manager where needed. The last test
 * checks that back either just finishes or returns to the face filter, depending on that flag.
 */
package com.garrador.solutions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;
import com.garrador.solutions.classess.ZoomableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharingActivity sharing;

    @Before
    public void openSharing() {
        // These must be set before setupActivity, because the preview is filled from this bitmap
        // when the activity is created.
        PUBLIC.FINAL_BITMAP = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        PUBLIC.FINAL_BITMAP.eraseColor(Color.RED);
        PUBLIC.IS_FINAL_BITMAP_FROM_AI = false;
        sharing = Robolectric.setupActivity(SharingActivity.class);
    }

    private void click(int id) {
        sharing.findViewById(id).performClick();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private Intent started() {
        return shadowOf(sharing).getNextStartedActivity();
    }

    /** Installs an app's activity with the intent filter it declares. */
    private void install(ComponentName activity, IntentFilter filter) {
        // The activity is added first, so the filter has a component to attach to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its index, and every pointer sits at y = 100.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The pointer count is xs.length, so the same helper builds one-finger and two-finger
        // events.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void previewShowsTheFinalImageAndPinchingZoomsIt() {
        ZoomableImageView preview = sharing.findViewById(R.id.fanyDrawableId);
        assertSame(PUBLIC.FINAL_BITMAP, ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap());
        List<Float> zooms = new ArrayList<>();
        preview.setOnZoomChangeListener(zooms::add);
        preview.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        // The second finger goes down as pointer index 1, encoded in the action's index bits.
        preview.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        // The x values run 60, 20, -20, -60, -100, with the second finger at 400 - x. The spread
        // grows from 200 through 280, 360, 440 and 520 to 600, so the last zoom reported should be
        // about 3.
        for (int x = 60; x > -120; x -= 40) preview.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, 400 - x));
        assertTrue(zooms.get(zooms.size() - 1) > 2);
    }

    @Test
    public void saveWritesAJpegAndTellsTheMediaScannerOnlyWithStoragePermission() throws Exception {
        // Without the storage permission, save only shows a toast.
        click(R.id.saveId);
        assertEquals("Allow 'STORAGE PERMISSION' to Save Image", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.saveId);
        // The saved path is read back from the "saving in " toast.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("saving in ".length()));
        // Waits at most about 5 s for the scan broadcast, which arrives after the click returns.
        for (int i = 0; i < 500 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        // The name is a JPEG named by eight digits, an underscore and six digits.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // A width of 40 shows that the file holds the 40x30 final image.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void shareOpensAChooserWithTheImageOrShowsItsDialog() {
        // The host's media store: the first insert is image 1, whose storage refuses it; the next, image 2, is kept.
        Uri refused = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        Uri kept = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Writing to image 1 throws, so the first permitted share fails and shows the error
        // dialog.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(refused, () -> {
            throw new IllegalStateException("storage full");
        });
        shadowOf(app.getContentResolver()).registerOutputStream(kept, stored);
        click(R.id.fbId);
        // The first click, still without permission, only toasts.
        assertEquals("Allow 'STORAGE PERMISSION' to Share Image", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.fbId);
        assertEquals("Error : User is not Signed In", dialogMessage());

        click(R.id.fbId);
        // The third click's insert becomes image 2, which accepts the write, so a chooser starts.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(kept, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The bytes written to image 2 decode to the 40-wide final image.
        assertEquals(40, BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()).getWidth());
    }

    @Test
    public void instagramNeedsTheAppAndTheNetwork() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.instaId);
        // With nothing installed that can open Instagram, a dialog is shown instead of a share.
        assertEquals("'Instagram' App is not installed or User is not Signed In", dialogMessage());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installing a launcher activity under this package is enough for the share to be aimed at
        // it.
        install(new ComponentName("com.instagram.android", "com.instagram.android.Main"), launcher);
        click(R.id.instaId);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());

        // A null active network makes the Instagram button report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.instaId);
        assertEquals("Internet Connection is not available", dialogMessage());
        // No intent is started while the connection dialog shows.
        assertNull(started());
    }

    @Test
    public void twitterAimsItsShareAtATwitterActivity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.twitterId);
        assertEquals("Error : 'Twitter' App is not installed or User is not Signed In", dialogMessage());

        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        install(composer, send);
        click(R.id.twitterId);
        // The share names the installed composer activity explicitly, not just a package.
        assertEquals(composer, started().getComponent());
    }

    @Test
    public void backFinishesOrReturnsToTheFaceFilter() {
        sharing.onBackPressed();
        // With the flag false, back finishes the activity without opening any other screen.
        assertTrue(sharing.isFinishing());
        assertNull(started());

        // The flag must be set before a new activity is set up, because setup reads it.
        PUBLIC.IS_FINAL_BITMAP_FROM_AI = true;
        sharing = Robolectric.setupActivity(SharingActivity.class);
        sharing.onBackPressed();
        // Back clears the flag before returning to the face filter.
        assertFalse(PUBLIC.IS_FINAL_BITMAP_FROM_AI);
        AlbumActivityTest.assertOpened(FaceFilterActivity.class, sharing);
    }
}
