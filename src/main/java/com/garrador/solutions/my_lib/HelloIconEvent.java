/*
 * Icon handler that ignores press and drag and shows a short Hello World toast in the sticker
 * view's context when the touch is released.
 */
package com.garrador.solutions.my_lib;

import android.view.MotionEvent;
import android.widget.Toast;

import com.garrador.solutions.wuapnjie_library.StickerIconEvent;
import com.garrador.solutions.wuapnjie_library.StickerView;

public class HelloIconEvent implements StickerIconEvent{
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Toast.makeText(stickerView.getContext(), "Hello World!", Toast.LENGTH_SHORT).show();

    }
}
