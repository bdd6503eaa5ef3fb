package com.garrador.solutions.wuapnjie_library;

import android.view.MotionEvent;

/**
 * Moves the current sticker one layer down, below the sticker beneath it, when the icon is released.
 */
public class LayersIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.sendCurrentStickerBackward();
    }
}
