package com.garrador.solutions.wuapnjie_library;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Base of the stickers a StickerView shows. The sticker is drawn in its own coordinates, from
 * 0,0 to getDrawableWidth() x getDrawableHeight(), and placed on the view through its matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public abstract void draw(@NonNull Canvas canvas);

    public abstract int getDrawableWidth();

    public abstract int getDrawableHeight();

    @NonNull
    public abstract Drawable getDrawable();

    public abstract Sticker setDrawable(@NonNull Drawable drawable);

    @NonNull
    public abstract Sticker setAlpha(int alpha);

    public void release() {
    }

    /**
     * The corners in view coordinates: left-top, right-top, left-bottom, right-bottom, as x,y pairs.
     */
    float[] getMappedCorners() {
        float w = getDrawableWidth(), h = getDrawableHeight();
        float[] corners = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(corners);
        return corners;
    }

    PointF getMappedCenter() {
        float[] center = {getDrawableWidth() / 2f, getDrawableHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getDrawableWidth(), getDrawableHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getDrawableWidth() && point[1] >= 0 && point[1] <= getDrawableHeight();
    }
}
