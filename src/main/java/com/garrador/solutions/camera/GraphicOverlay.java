/*
 * Draws a list of Graphic objects over the camera preview, mapping their preview coordinates onto
 * the view. setCameraInfo records the preview size and camera facing, which the Graphic scale and
 * translate helpers read. add, remove and clear change the list, and onDraw paints it in insertion
 * order. The list's lock covers every list access and setCameraInfo's writes. Changes call
 * postInvalidate, so callers such as face trackers can run off the UI thread.
 */
package com.garrador.solutions.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview that draws its graphics, each placed in preview
 * coordinates and mapped to the view's (mirrored for the front camera).
 */
public class GraphicOverlay extends View {

    /**
     * Drawn in insertion order, so later graphics paint over earlier ones.
     */
    private final List<Graphic> graphics = new ArrayList<>();
    private int previewWidth, previewHeight;
    /**
     * Until setCameraInfo runs, no mirroring is applied.
     */
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public GraphicOverlay getOverlay() {
            return overlay;
        }

        public float scaleX(float horizontal) {
            // A zero preview width returns the input unchanged. Otherwise the scale is the view
            // size over the preview size: with an overlay 1080 wide and a preview 480 wide, 100
            // becomes 225.
            return overlay.previewWidth == 0 ? horizontal : horizontal * overlay.getWidth() / overlay.previewWidth;
        }

        public float scaleY(float vertical) {
            return overlay.previewHeight == 0 ? vertical : vertical * overlay.getHeight() / overlay.previewHeight;
        }

        public float translateX(float x) {
            // For the front camera the x value is mirrored. Continuing the example, 225 becomes
            // 1080 - 225 = 855.
            return overlay.facing == CameraSource.CAMERA_FACING_FRONT ? overlay.getWidth() - scaleX(x) : scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (graphics) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            // Duplicates are skipped, so a tracker may call add on every update without listing
            // its graphic twice.
            if (!graphics.contains(graphic)) graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            // Drawing holds the same lock as add and remove, so the list cannot change in the
            // middle of a frame.
            for (Graphic graphic : graphics) graphic.draw(canvas);
        }
    }
}
