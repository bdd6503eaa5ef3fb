/*
 * Process-wide static state shared between screens: helmet and final bitmaps, helmet scale, source
 * flag, screen size.
 */
package com.garrador.solutions.classess;

import android.graphics.Bitmap;

public class PUBLIC {

    public static int GALLERY_OR_CAMERA = 0;


    public static Bitmap HELMET_BITMAP, FINAL_BITMAP;
    public static float HELMET_SIZE = 0.4f;
    public static boolean IS_FINAL_BITMAP_FROM_AI;

    public static int screenWidth, screenHeight;
}
