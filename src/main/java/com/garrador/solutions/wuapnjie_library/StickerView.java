/*
 * Keeps an ordered list of stickers and one current sticker. Stickers are drawn first to last, so
 * later ones lie on top. A touch down picks one of three modes: an icon of the current sticker
 * (ICON), the topmost sticker under the finger (DRAG), or nothing (NONE). Move and up events then
 * go to the icon's StickerIconEvent or drag the sticker, and the listener hears of additions,
 * touches, clicks, drags and removals. Zoom and rotate, driven by icon events, rebuild the matrix
 * from the one saved at touch down, around the sticker centre saved with it.
 */
package com.garrador.solutions.wuapnjie_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows stickers over its background. The current sticker is drawn with a border and its icons;
 * a touch picks, drags or, through an icon, edits it.
 */
public class StickerView extends View {

    /**
     * The gesture mode chosen at touch down. It decides where the following move and up events go.
     */
    private static final int NONE = 0, DRAG = 1, ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIconFany> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current sticker's matrix at touch down. Each move event builds from this plus the total
     * change since down, so small steps never accumulate.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Movement beyond this distance turns a DRAG into a drag rather than a click.
     */
    private final int touchSlop;

    private Sticker handlingSticker;
    private BitmapStickerIconFany currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    /**
     * moved stays true for the rest of a gesture once the finger passes the slop. drawingBitmap
     * hides the border and icons while createBitmap draws.
     */
    private boolean locked, constrained, moved, drawingBitmap;
    private int mode = NONE;
    private float downX, downY;
    /**
     * The current sticker's centre in view coordinates, taken at touch down. Zoom and rotate pivot
     * around it and measure from it.
     */
    private PointF midPoint = new PointF();
    /**
     * The time of the previous click on any sticker, used to detect double taps.
     */
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIconFany> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /**
     * Position 1 places the sticker at the view's centre, scaled down to fit when it is larger
     * than the view. The added sticker becomes the current one.
     */
    public void addSticker(@NonNull Sticker sticker, int position) {
        // Other positions keep whatever matrix the sticker already has. Example: a view of
        // 1000x800 and a sticker of 2000x400 are first translated by (-500, 200). The scale is
        // min(0.5, 2) = 0.5, which is below 1, so the sticker shrinks around the view centre (500,
        // 400) to span x 0..1000.
        if (position == 1) {
            float width = sticker.getDrawableWidth(), height = sticker.getDrawableHeight();
            Matrix matrix = new Matrix();
            matrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);
            float scale = Math.min(getWidth() / width, getHeight() / height);
            if (scale < 1) matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            sticker.setMatrix(matrix);
        }
        // Appended stickers are drawn last, so a new sticker always appears on top.
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // Without a current sticker this does nothing. After removal no sticker is current until
        // the next touch picks one.
        if (sticker == null) return;
        stickers.remove(sticker);
        handlingSticker = null;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDeleted(sticker);
        invalidate();
    }

    public void sendCurrentStickerBackward() {
        int index = stickers.indexOf(handlingSticker);
        // Index 0 is already at the bottom, and -1 means no current sticker in the list. Both
        // leave the order unchanged. Otherwise the sticker swaps with the one below and is drawn
        // before it.
        if (index > 0) {
            stickers.set(index, stickers.get(index - 1));
            stickers.set(index - 1, handlingSticker);
            invalidate();
        }
    }

    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) return;
        // The scale is the finger's distance from the centre now divided by its distance at touch
        // down. Going from 100 px to 150 px gives 1.5. The result is applied to downMatrix, so it
        // is absolute for the gesture.
        float scale = distance(event.getX(), event.getY()) / distance(downX, downY);
        Matrix matrix = new Matrix(downMatrix);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(matrix);
        invalidate();
    }

    public void rotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) return;
        Matrix matrix = new Matrix(downMatrix);
        // The turn is the change in the finger's angle around the centre since touch down. atan2
        // works in y-down screen coordinates, so going from (mid.x+100, mid.y) to (mid.x,
        // mid.y+100) is 0 to 90 degrees, a clockwise quarter turn.
        matrix.postRotate(angle(event.getX(), event.getY()) - angle(downX, downY), midPoint.x, midPoint.y);
        handlingSticker.setMatrix(matrix);
        invalidate();
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - midPoint.x, y - midPoint.y);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - midPoint.y, x - midPoint.x));
    }

    /**
     * The background and stickers at the view's size, without the border or icons.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // The flag is set only for this one draw. onDraw then stops after the stickers and leaves
        // out the border and icons.
        drawingBitmap = true;
        draw(new Canvas(bitmap));
        drawingBitmap = false;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every sticker is drawn before the border and icons, so those always lie above all
        // stickers.
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (handlingSticker == null || drawingBitmap) return;
        float[] c = handlingSticker.getMappedCorners();
        // The corners come as pairs in the order left-top, right-top, left-bottom, right-bottom.
        // The lines run left-top to right-top, then right-bottom, then left-bottom, then back,
        // which also works for a rotated sticker.
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (BitmapStickerIconFany icon : icons) {
            // An icon's position p picks corner pair p*2 and p*2+1. Position 3 sits on the
            // right-bottom corner at c[6], c[7].
            icon.drawAt(canvas, c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked view ignores touches for stickers and leaves them to View's default handling.
        if (locked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ICON) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (mode == DRAG) {
                    // The translation is the total finger movement since touch down, applied to
                    // downMatrix.
                    moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    Matrix matrix = new Matrix(downMatrix);
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    handlingSticker.setMatrix(matrix);
                    // Constraining runs after each move, so the sticker never stays outside the
                    // view while dragged.
                    if (constrained) constrainSticker(handlingSticker);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        currentIcon = null;
        // Icons are hit-tested only on the current sticker. When icons overlap, the last hit icon
        // in the list wins, and icons without an event are never chosen.
        if (handlingSticker != null) {
            float[] c = handlingSticker.getMappedCorners();
            for (BitmapStickerIconFany icon : icons) {
                int corner = icon.getPosition() * 2;
                if (icon.getIconEvent() != null && icon.isHit(downX, downY, c[corner], c[corner + 1])) currentIcon = icon;
            }
        }
        // With no icon hit, the search runs from the top of the list down, so the topmost sticker
        // under the finger becomes current. A touch on empty space leaves no sticker current.
        if (currentIcon == null) {
            handlingSticker = null;
            for (int i = stickers.size() - 1; i >= 0 && handlingSticker == null; i--) {
                if (stickers.get(i).contains(downX, downY)) handlingSticker = stickers.get(i);
            }
        }
        mode = currentIcon != null ? ICON : handlingSticker != null ? DRAG : NONE;
        if (handlingSticker != null) {
            downMatrix.set(handlingSticker.getMatrix());
            // The saved matrix and centre are the base that drag, zoom and rotate measure from
            // during this gesture.
            midPoint = handlingSticker.getMappedCenter();
        }
        if (mode == ICON) {
            currentIcon.getIconEvent().onActionDown(this, event);
        } else if (onStickerOperationListener != null) {
            // A touch on empty space reports onStickerNotClicked. Because handlingSticker was
            // cleared, the border and icons disappear on the invalidate below.
            if (mode == DRAG) onStickerOperationListener.onStickerTouchedDown(handlingSticker);
            else onStickerOperationListener.onStickerNotClicked();
        }
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == DRAG && onStickerOperationListener != null) {
            // A drag that never passed touch slop counts as a click. Two clicks within the
            // double-tap timeout also report a double tap, even on different stickers.
            if (moved) {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            } else {
                onStickerOperationListener.onStickerClicked(handlingSticker);
                if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
                lastClickTime = event.getEventTime();
            }
            // Only reported for DRAG gestures. An icon gesture ends through the icon's own event.
            onStickerOperationListener.onStickerTouchUp(handlingSticker);
        }
        mode = NONE;
        invalidate();
    }

    /**
     * Moves the sticker back inside the view where it passed an edge.
     */
    private void constrainSticker(Sticker sticker) {
        RectF bounds = sticker.getMappedBounds();
        // Each axis shifts only where the sticker crosses an edge, with the left or top edge
        // checked first. In a 1000-wide view, bounds of -20..300 shift by +20, and bounds of
        // 800..1100 shift by -100.
        float dx = bounds.left < 0 ? -bounds.left : Math.min(0, getWidth() - bounds.right);
        float dy = bounds.top < 0 ? -bounds.top : Math.min(0, getHeight() - bounds.bottom);
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Every call site checks for a null listener, so leaving it unset just means no callbacks.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerTouchUp(@NonNull Sticker sticker);

        void onStickerNotClicked();

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
