/*
 * An icon action that scales the current sticker around its centre while the finger moves. On
 * release it reports the end of the zoom to the view's listener.
 */
package com.garrador.solutions.wuapnjie_library;

import android.view.MotionEvent;

/**
 * Scales the current sticker about its centre, following the finger; its angle is kept.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Sent once per gesture on release, and only when a sticker is current and a listener is
        // set.
        if (stickerView.getCurrentSticker() != null && stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
