// Stand-in for EasyImage, which no registry here serves: only what the app calls. It picks an
// image in the gallery or takes one with the camera app, and hands it on as a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    public enum ImageSource {GALLERY, CAMERA}

    /** Request codes; the low byte carries the caller's type. */
    private static final int REQ_GALLERY = 0x3400, REQ_CAMERA = 0x3500;
    private static final String KEY_FOLDER = "folder", KEY_CAMERA_FILE = "camera_file";

    public static class Configuration {
        private final Context context;

        Configuration(Context context) {
            this.context = context;
        }

        public Configuration setImagesFolderName(String folderName) {
            preferences(context).edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void clearConfiguration(Context context) {
        preferences(context).edit().remove(KEY_FOLDER).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    private static File imagesFolder(Context context) {
        File folder = new File(context.getCacheDir(), preferences(context).getString(KEY_FOLDER, "EasyImage"));
        folder.mkdirs();
        return folder;
    }

    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQ_GALLERY | type);
    }

    /**
     * The camera app writes the photo to a new file in the images folder.
     */
    public static void openCamera(Activity activity, int type) {
        File file = new File(imagesFolder(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        preferences(activity).edit().putString(KEY_CAMERA_FILE, file.getPath()).apply();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyimage", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQ_CAMERA | type);
    }

    /**
     * The camera's file, when it is still there.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = preferences(context).getString(KEY_CAMERA_FILE, null);
        return path != null && new File(path).exists() ? new File(path) : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        ImageSource source;
        if ((requestCode & ~0xff) == REQ_GALLERY) {
            source = ImageSource.GALLERY;
        } else if ((requestCode & ~0xff) == REQ_CAMERA) {
            source = ImageSource.CAMERA;
        } else {
            return;
        }
        int type = requestCode & 0xff;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            file = source == ImageSource.CAMERA
                    ? new File(preferences(activity).getString(KEY_CAMERA_FILE, null))
                    : copyToFile(activity, data.getData());
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }

    private static File copyToFile(Context context, Uri uri) throws IOException {
        File file = new File(imagesFolder(context), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
