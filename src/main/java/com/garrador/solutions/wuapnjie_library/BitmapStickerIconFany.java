package com.garrador.solutions.wuapnjie_library;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.garrador.solutions.my_lib.FanyDrawableSticker;

/**
 * An icon drawn, centred, on one corner of the current sticker: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom. A touch on it goes to its StickerIconEvent.
 */
public class BitmapStickerIconFany extends FanyDrawableSticker {

    private final int position;
    private StickerIconEvent iconEvent;

    public BitmapStickerIconFany(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    int getPosition() {
        return position;
    }

    void drawAt(Canvas canvas, float x, float y) {
        getMatrix().setTranslate(x - getDrawableWidth() / 2f, y - getDrawableHeight() / 2f);
        draw(canvas);
    }

    boolean isHit(float touchX, float touchY, float x, float y) {
        return Math.hypot(touchX - x, touchY - y) <= Math.max(getDrawableWidth(), getDrawableHeight()) / 2f;
    }
}
