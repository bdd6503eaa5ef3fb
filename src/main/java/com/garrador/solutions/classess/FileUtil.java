/*
 * Builds timestamped .jpg paths for saved images. When external storage is mounted, the path lies
 * in a named subfolder of the public Pictures directory, created on demand; otherwise it lies in
 * the app's private files directory. Only a File object is returned, and no file is written here.
 */
package com.garrador.solutions.classess;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /** 获取文件夹名称 */
    public static String getFolderName(String folderName) {

        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                // An empty string signals that the folder could not be created, and getNewFile
                // turns it into a null result.
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    private static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getNewFile(Context mContext, String folderName) {
        // Names have second precision, so two saves within the same second get the same file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String filePath;
        if (isSDAvailable()) {
            String folderPath = getFolderName(folderName);
            filePath = TextUtils.isEmpty(folderPath) ? "" : folderPath + File.separator + format.format(new Date()) + ".jpg";
        } else {
            filePath = mContext.getFilesDir().getPath() + File.separator + format.format(new Date()) + ".jpg";
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            return new File(filePath);
        }
    }

}
