package com.garrador.solutions.wuapnjie_library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StickerUtils {

    private static final String TAG = "StickerUtils";

    /**
     * Writes the bitmap to the file as a JPEG; a failed write is only logged.
     */
    public static void saveImageToGallery(File file, Bitmap bitmap) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery: " + e);
        }
    }

    /**
     * Tells the system's media scanner of the new file, so the gallery shows it.
     */
    public static void notifySystemGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
