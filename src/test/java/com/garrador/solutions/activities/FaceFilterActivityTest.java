/*
 * Robolectric tests for FaceFilterActivity. A shadowed Camera answers takePicture with a 64x48
 * blue JPEG. open grants the camera permission, registers a front camera, and tells every preview
 * surface callback that the surface exists. detect then feeds faces straight into
 * activity.faceProcessor, bypassing a real detector. The tests render the overlay to locate the
 * red helmet, check the captured composite in PUBLIC.FINAL_BITMAP and the flag that marks it as
 * coming from this screen, and check the permission and back paths to other screens.
 */
package com.garrador.solutions.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garrador.solutions.R;
import com.garrador.solutions.classess.PUBLIC;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceFilterActivityTest.PictureCamera.class)
public class FaceFilterActivityTest {

    /** The device's camera, whose picture is a blue JPEG. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // Only the JPEG callback is invoked. It runs synchronously with a null camera, while
            // the shutter, raw and postview callbacks are ignored.
            jpeg.onPictureTaken(bytes.toByteArray(), null);
        }
    }

    /** Opens the screen with the camera permission and a front camera, and creates the preview's surface. */
    private FaceFilterActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The camera is registered as id 0 with front facing, which is what makes the overlay
        // mirrored.
        ShadowCamera.addCameraInfo(0, front);
        FaceFilterActivity activity = Robolectric.setupActivity(FaceFilterActivity.class);
        SurfaceView preview = activity.findViewById(R.id.preview);
        // The fake holder does not create a surface by itself, so each registered callback is
        // called here by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return activity;
    }

    /** Hands the detector's processor one frame's faces, as the detector does. */
    private static void detect(FaceFilterActivity activity, Face... faces) {
        SparseArray<Face> items = new SparseArray<>();
        // Faces are keyed by their id. Calling detect with no faces sends an empty frame.
        for (Face face : faces) items.append(face.getId(), face);
        // The final true marks the detector as operational for this frame.
        activity.faceProcessor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    private static Bitmap draw(View overlay) {
        // The bitmap is sized to the overlay's laid-out bounds, 320x470 here, and starts fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * This face sits at (100, 200) in the 640-tall preview, is 80 px wide, and has the 20-degree
     * roll the helmet test measures. Mapped and mirrored onto the overlay, X = 320 - 66.7 ≈ 253.3
     * and Y ≈ 146.9.
     */
    private static final Face FACE = new Face(1, new PointF(100, 200), 80, 80, 0, 20, 0, new Landmark[0], new Contour[0], -1, -1, -1, -1);
    // Robolectric's camera previews at 640x480, upright 480x640, which the 320x470 overlay shows mirrored.
    private static final float X = 320 - 100 * 320 / 480f, Y = 200 * 470 / 640f;

    @Test
    public void aTrackedFaceGetsAHelmetTurnedAboutItsCentreUntilItIsMissing() {
        FaceFilterActivity activity = open();
        View overlay = activity.findViewById(R.id.faceOverlay);
        detect(activity, FACE);
        Bitmap drawn = draw(overlay);
        // The helmet's extent, measured along the face's roll of 20 degrees from the face's centre.
        double cos = Math.cos(Math.toRadians(20)), sin = Math.sin(Math.toRadians(20));
        // The extents start inverted so that the first helmet pixel sets all four of them.
        double left = drawn.getWidth(), right = -left, top = drawn.getHeight(), bottom = -top;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Only pixels of exactly the helmet's red count; edges blended by anti-aliasing
                // are skipped.
                if (drawn.getPixel(x, y) != Color.rgb(220, 30, 30)) continue;
                // Rotates each pixel's offset from the face centre by -20 degrees, giving u along
                // the helmet's width and v along its height.
                double u = (x - X) * cos + (y - Y) * sin, v = (y - Y) * cos - (x - X) * sin;
                left = Math.min(left, u);
                right = Math.max(right, u);
                top = Math.min(top, v);
                bottom = Math.max(bottom, v);
            }
        }
        // A centred helmet has its turned extents balanced about the face centre, within 1.5 px.
        assertEquals(0, (left + right) / 2, 1.5);
        assertEquals(0, (top + bottom) / 2, 1.5);
        // The helmet is 1.4 times the face's width, as the screen shows it.
        assertEquals(80 * 1.4 * 320 / 480, right - left, 4);

        // A frame without the face must clear the overlay, so it then matches a blank transparent
        // 320x470 bitmap.
        detect(activity);
        assertTrue(draw(overlay).sameAs(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void captureHandsThePictureWithItsHelmetsToSharing() {
        FaceFilterActivity activity = open();
        detect(activity, FACE);
        activity.findViewById(R.id.captureButton).performClick();
        // Idling lets main-thread work posted after the picture callback finish before the results
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PUBLIC.IS_FINAL_BITMAP_FROM_AI);
        // The helmet sits at the face's overlay position in the captured image too.
        assertEquals(Color.rgb(220, 30, 30), PUBLIC.FINAL_BITMAP.getPixel((int) X, (int) Y));
        int picture = PUBLIC.FINAL_BITMAP.getPixel(10, 10);
        // A corner away from the face keeps the camera picture's blue.
        assertTrue(Color.blue(picture) > 200 && Color.red(picture) < 60);
        AlbumActivityTest.assertOpened(SharingActivity.class, activity);
    }

    @Test
    public void deniedCameraAndBackReturnToMain() {
        // The activity is set up without open(), so no camera permission is granted.
        AlbumActivityTest.assertBackToMain(Robolectric.setupActivity(FaceFilterActivity.class), "Allow 'CAMERA PERMISSION' to use the Face filter");

        FaceFilterActivity activity = open();
        activity.onBackPressed();
        AlbumActivityTest.assertOpened(MainActivity.class, activity);
    }
}
