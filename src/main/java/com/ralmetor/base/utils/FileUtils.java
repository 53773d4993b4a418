package com.ralmetor.base.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files folder (its internal one when there is no external
 * storage). Each is created when asked for.
 */
public class FileUtils {

    public static String getDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File subDir(Context context, String name) {
        File dir = new File(getDir(context), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Ends with "/", so a file name can be appended.
     */
    public static String getPicCacheDir(Context context) {
        return subDir(context, "pic_cache").getAbsolutePath() + "/";
    }

    /**
     * Where camera shots go. Ends with "/", so a file name can be appended.
     */
    public static String getPhotoDir(Context context) {
        return getPhotoDirFile(context).getAbsolutePath() + "/";
    }

    public static File getPhotoDirFile(Context context) {
        return subDir(context, "photo");
    }
}
