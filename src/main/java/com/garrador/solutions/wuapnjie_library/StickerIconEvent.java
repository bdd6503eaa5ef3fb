package com.garrador.solutions.wuapnjie_library;

import android.view.MotionEvent;

/**
 * What an icon of the current sticker does with the touch that starts on it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
