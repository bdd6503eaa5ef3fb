/*
 * Lets the user pinch-zoom and drag the image shown by a Fresco SimpleDraweeView. Each touch event
 * goes to a gesture detector, whose scroll callback pans, and to a scale detector, whose callback
 * zooms. Both callbacks change one shared Matrix, and onDraw applies that matrix to the canvas
 * before the superclass draws. mCurrentScale holds the total zoom and is kept above 1: any pinch
 * that would bring it to 1 or below resets the matrix instead. After each pan, the X and then the
 * Y translation are clamped, and a listener is given the new scale whenever a scale step changes
 * it.
 */
package com.garrador.solutions.classess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableImageView extends SimpleDraweeView {
    private OnZoomChangeListener onZoomChangeListener;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Total zoom, the product of every accepted scale factor; 1 means unzoomed, and reset()
     * returns it to 1.
     */
    private float mCurrentScale = 1;
    private Matrix mCurrentMatrix;
    private GestureDetector mGestureDetector;
    /**
     * Pivot for every scale step, set lazily to the view centre while it is still 0; it is never
     * taken from the gesture focus.
     */
    private float mMidX, mMidY;

    /**
     * Only this constructor calls init(); the other two delegate here so the detectors and matrix
     * always exist.
     */
    public ZoomableImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ZoomableImageView (Context context) {
        this(context, null);
    }

    public ZoomableImageView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Stored in the field so the callback check below sees either this step's ratio or
                // the reset correction.
                scaleFactor = detector.getScaleFactor();

                float temp = mCurrentScale * scaleFactor;

                // Example: at scale 1.5, a factor of 1.2 gives 1.8 and scales about the centre,
                // while a factor of 0.6 gives 0.9 and takes the reset branch.
                if (temp > 1) {
                    if (mMidX == 0)
                        mMidX = getWidth() / 2f;

                    if (mMidY == 0)
                        mMidY = getHeight() / 2f;

                    mCurrentScale = temp;

                    // postScale composes with the existing matrix, so successive steps compound
                    // exactly as mCurrentScale does.
                    mCurrentMatrix.postScale(scaleFactor, scaleFactor, mMidX, mMidY);
                    invalidate();

                } else {
                    // The factor that would bring the zoom back to 1; if the view is already
                    // unzoomed it equals 1 and the listener is skipped, otherwise the listener
                    // receives 1 after the reset.
                    scaleFactor = 1 / mCurrentScale;
                    reset();
                }
                // call the callback if any zoom is happening
                if (onZoomChangeListener != null && scaleFactor != 1)
                    onZoomChangeListener.onZoomChange(mCurrentScale);
                // Returning true makes the detector measure the next factor from this event's span
                // rather than from the gesture start.
                return true;
            }
        };

        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mCurrentMatrix = new Matrix();

        GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored while unzoomed.
                if (mCurrentScale > 1) {
                    // distanceX and distanceY are old position minus new, so negating them moves
                    // the content with the finger.
                    mCurrentMatrix.postTranslate(-distanceX, -distanceY);
                    invalidate();
                    // keep the panned image within the view's bounds
                    restrictTranslationX_Function();
                    restrictTranslationY_Function();
                }
                return true;
            }
        };
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    /**
     * Keeps the X translation within -(width*scale - width) to 0; with width 400 and scale 1.5
     * that is -200..0, so 30 becomes 0 and -250 becomes -200.
     */
    private void restrictTranslationX_Function ( ) {
        float[] f = new float[9];
        mCurrentMatrix.getValues(f);
        Log.d("betabeta", "(" + getWidth() + " , " + getHeight() + ") <" + mCurrentScale + "> w , h : " + getWidth() * mCurrentScale + " , " + getHeight() * mCurrentScale);
        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];
        // Extract the translation values for the X and Y axes.
        float transX = f[Matrix.MTRANS_X];
        float transY = f[Matrix.MTRANS_Y];
        float skewX = f[Matrix.MSKEW_X];
        float skewY = f[Matrix.MSKEW_Y];
        float persp0 = f[Matrix.MPERSP_0];
        float persp1 = f[Matrix.MPERSP_1];
        float persp2 = f[Matrix.MPERSP_2];
        Log.d("betabeta", "{{{{{{" + transX + " , " + transY + "}}}}}}");

        {
            // check the maximum of left side
            if (transX >= 0)
            {
                // Rewrites all nine entries, copying every one except MTRANS_X, which is pinned to
                // 0.
                mCurrentMatrix.setValues(new float[]{scaleX, skewX, 0, skewY, scaleY, transY, persp0, persp1, persp2});
                invalidate();
                Log.d("betabeta", "<<<.....restricted......");
            }

            // check the maximum of the right side, apply restrictions
            if ((getWidth() * mCurrentScale) + transX < getWidth()) {
                mCurrentMatrix.setValues(new float[]{scaleX, skewX, -((getWidth() * mCurrentScale) - getWidth()), skewY, scaleY, transY, persp0, persp1, persp2});
                invalidate();
                Log.d("betabeta", ".....restricted......>>>");
            }
        }
    }

    /**
     * Same clamp for Y; with height 600 and scale 2 the range is -600..0.
     */
    private void restrictTranslationY_Function ( ) {
        float[] f = new float[9];
        mCurrentMatrix.getValues(f);
        Log.d("betabeta", "(" + getWidth() + " , " + getHeight() + ") <" + mCurrentScale + "> w , h : " + getWidth() * mCurrentScale + " , " + getHeight() * mCurrentScale);
        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];
        // Extract the translation values for the X and Y axes.
        float transX = f[Matrix.MTRANS_X];
        float transY = f[Matrix.MTRANS_Y];
        float skewX = f[Matrix.MSKEW_X];
        float skewY = f[Matrix.MSKEW_Y];
        float persp0 = f[Matrix.MPERSP_0];
        float persp1 = f[Matrix.MPERSP_1];
        float persp2 = f[Matrix.MPERSP_2];
        Log.d("betabeta", "{{{{{{" + transX + " , " + transY + "}}}}}}");

        {
            // check the maximum of the top side
            if (transY >= 0) {
                mCurrentMatrix.setValues(new float[]{scaleX, skewX, transX, skewY, scaleY, 0, persp0, persp1, persp2});
                invalidate();
                Log.d("betabeta", "<<<.....restricted......");
            }

            // check the maximum of the bottom side, apply restrictions
            if ((getHeight() * mCurrentScale) + transY < getHeight()) {
                mCurrentMatrix.setValues(new float[]{scaleX, skewX, transX, skewY, scaleY, -((getHeight() * mCurrentScale) - getHeight()), persp0, persp1, persp2});
                invalidate();
                Log.d("betabeta", ".....restricted......>>>");
            }
        }
    }

    public void setOnZoomChangeListener(OnZoomChangeListener onZoomChangeListener) {
        this.onZoomChangeListener = onZoomChangeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach, so a caller that reattaches the view must set it
        // again.
        setOnZoomChangeListener(null);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Save and restore keep the zoom matrix from affecting anything drawn on this canvas
        // afterwards.
        final int saveCount = canvas.save();
        canvas.concat(mCurrentMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event and its result is ignored; super.onTouchEvent runs
        // only when the scale detector returns false.
        mGestureDetector.onTouchEvent(event);
        return mScaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void reset() {
        // The pivot fields are not cleared, so later zooms keep the same pivot.
        mCurrentMatrix.reset();
        mCurrentScale = 1;
        invalidate();
    }

    /**
     * Last factor computed in onScale, shared with the listener check there.
     */
    float scaleFactor = 0;

    public interface OnZoomChangeListener {
        void onZoomChange(float newZoom);
    }
}
