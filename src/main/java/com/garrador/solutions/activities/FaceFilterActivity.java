/*
 * Runs a front-camera preview with face tracking and turns a capture into a finished picture.
 * Camera permission is asked at creation, and granting it builds a camera source whose face
 * detector feeds a MultiProcessor; that processor gives each new face a GraphicFaceTracker, which
 * keeps one FaceGraphic on the overlay. The preview starts only when the source exists and the
 * surface is available, so it is tried from both surfaceCreated and onResume. onPause stops it and
 * clears the overlay, and onDestroy releases it. A capture mirrors the photo, draws the overlay's
 * graphics over it, stores the result in PUBLIC and opens SharingActivity.
 */
package com.garrador.solutions.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.garrador.solutions.R;
import com.garrador.solutions.camera.GraphicOverlay;
import com.garrador.solutions.classess.FaceGraphic;
import com.garrador.solutions.classess.PUBLIC;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

/**
 * Live face filter: the front camera's preview with a helmet drawn over each tracked face.
 * Capture hands the picture with its helmets to SharingActivity.
 */
public class FaceFilterActivity extends AppCompatActivity {

    /**
     * Stays null until the camera permission is granted, so every use below checks for null first.
     */
    private CameraSource cameraSource;
    private SurfaceView preview;
    private GraphicOverlay graphicOverlay;
    /**
     * Set and cleared by the surface callbacks. It gates startCameraSource_Function, because
     * CameraSource.start needs a holder whose surface exists.
     */
    private boolean surfaceAvailable;

    /**
     * The face detector hands each frame's faces to it; it gives each tracked face a tracker.
     */
    MultiProcessor<Face> faceProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_filter);

        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.faceOverlay);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                // The surface may appear before or after the permission is granted. The call
                // returns early if the source is not built yet.
                startCameraSource_Function();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops a later onResume from starting the camera on a surface that is gone.
                surfaceAvailable = false;
            }
        });

        findViewById(R.id.captureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the permission is granted does nothing. A null shutter callback
                // means only the JPEG bytes are delivered.
                if (cameraSource != null) cameraSource.takePicture(null, new CameraSource.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes) {
                        onPictureTaken_Function(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    }
                });
            }
        });

        // Asked last, once the views and callbacks are in place, because a grant builds the camera
        // source right away.
        callCameraPermission_Function();
    }

    private void callCameraPermission_Function() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                createCameraSource_Function();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // A denial sends the user back to a new MainActivity and closes this screen.
                Toast.makeText(FaceFilterActivity.this, "Allow 'CAMERA PERMISSION' to use the Face filter", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(FaceFilterActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                finish();
            }
        };
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private void createCameraSource_Function() {
        FaceDetector detector = new FaceDetector.Builder(this).build();
        // The factory runs once for each newly tracked face, so every face gets its own tracker
        // and its own FaceGraphic.
        faceProcessor = new MultiProcessor.Builder<>(new MultiProcessor.Factory<Face>() {
            @Override
            public Tracker<Face> create(Face face) {
                return new GraphicFaceTracker();
            }
        }).build();
        detector.setProcessor(faceProcessor);

        // 640x480 is only a request. The camera picks a supported size, so the real one is read
        // back after start.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(640, 480)
                .setRequestedFps(30)
                .build();
    }

    /**
     * Starts the preview once the camera source exists and the surface is there, and tells the
     * overlay the preview's size as the screen shows it.
     */
    private void startCameraSource_Function() {
        // Both conditions are needed. The permission grant and the surface creation can come in
        // either order, and whichever comes last starts the preview.
        if (cameraSource == null || !surfaceAvailable) return;
        try {
            cameraSource.start(preview.getHolder());
            // The overlay needs the preview's size as seen on screen. The code puts the long side
            // vertical in portrait and horizontal in landscape. For example, a 640x480 preview in
            // portrait gives the overlay width 480 and height 640.
            Size size = cameraSource.getPreviewSize();
            int longSide = Math.max(size.getWidth(), size.getHeight());
            int shortSide = Math.min(size.getWidth(), size.getHeight());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                graphicOverlay.setCameraInfo(shortSide, longSide, cameraSource.getCameraFacing());
            } else {
                graphicOverlay.setCameraInfo(longSide, shortSide, cameraSource.getCameraFacing());
            }
        } catch (Exception e) {
            Toast.makeText(this, "Unable to start the camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picture, mirrored as the front camera's preview shows it, at the overlay's size, with
     * the overlay's helmets drawn over it.
     */
    private void onPictureTaken_Function(Bitmap picture) {
        // The output takes the overlay's size and the photo is stretched into it, so both layers
        // share one coordinate space. The photo's aspect ratio is not kept.
        int width = graphicOverlay.getWidth(), height = graphicOverlay.getHeight();
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.save();
        // Flipping about x = width/2 maps x to width - x. With a width of 1080, x = 100 lands at
        // 980. This matches the mirroring that translateX applies to the front camera's graphics.
        canvas.scale(-1, 1, width / 2f, 0);
        canvas.drawBitmap(picture, null, new Rect(0, 0, width, height), null);
        // The canvas is restored before the overlay draws, because its graphics mirror themselves
        // through translateX and would otherwise be flipped twice.
        canvas.restore();
        // View.draw runs the overlay's onDraw, which paints every graphic currently tracked onto
        // the picture.
        graphicOverlay.draw(canvas);

        PUBLIC.FINAL_BITMAP = finalBitmap;
        PUBLIC.IS_FINAL_BITMAP_FROM_AI = true;
        startActivity(new Intent(this, SharingActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // Finishing takes this screen off the back stack. The camera is then stopped and released
        // through onPause and onDestroy.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview after a pause. The call returns early while the permission or the
        // surface is still missing.
        startCameraSource_Function();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) cameraSource.stop();
        // Clearing drops the helmets of faces that are no longer current. Trackers add theirs back
        // on their next update.
        graphicOverlay.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) cameraSource.release();
    }

    @Override
    public void onBackPressed() {
        // MainActivity finished itself when it opened this screen, so going back starts a new one.
        startActivity(new Intent(FaceFilterActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        finish();
    }

    /**
     * Keeps one face's helmet on the overlay while the face is tracked.
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        /**
         * Each tracker owns exactly one graphic for the whole life of its face.
         */
        private final FaceGraphic faceGraphic = new FaceGraphic(graphicOverlay);

        @Override
        public void onNewItem(int faceId, Face face) {
            // The id is set once, when the detector first reports the face, before any update.
            faceGraphic.setId(faceId);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            // Adding on every update is harmless because GraphicOverlay.add skips graphics already
            // listed. It also brings the helmet back after onMissing removed it.
            graphicOverlay.add(faceGraphic);
            faceGraphic.updateFace(face);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            // The face is absent from this frame, so its helmet is hidden until the next onUpdate
            // adds it back.
            graphicOverlay.remove(faceGraphic);
        }

        @Override
        public void onDone() {
            // Tracking of this face has ended, so its graphic leaves the overlay for good.
            graphicOverlay.remove(faceGraphic);
        }
    }
}
