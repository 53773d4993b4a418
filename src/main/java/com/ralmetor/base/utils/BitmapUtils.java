package com.ralmetor.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import timber.log.Timber;

/**
 * Decoding, saving and rotating pictures.
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes a file, halving it until no side is over 2048 px. Null when it can't be decoded.
     */
    public static Bitmap getBitmapFromPath(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE
                || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to path as a JPEG. Returns path, or null when it could not be written.
     */
    public static String saveBitmap2file(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Timber.e(e, "saving %s failed", path);
            return null;
        }
    }

    /**
     * The file's Exif rotation applied: the path of an upright copy in the picture cache, or path
     * itself when it needs no turn (or can't be read).
     */
    public static String disposeRotationPicture(String path, Context context) {
        int degrees = getRotation(path);
        Bitmap bitmap;
        try {
            bitmap = degrees == 0 ? null : getBitmapFromPath(path);
        } catch (FileNotFoundException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return path;
        }
        String rotated = saveBitmap2file(getRotatedBitmap(bitmap, degrees),
                FileUtils.getPicCacheDir(context) + "rotated_" + UUID.randomUUID() + ".jpg");
        return rotated == null ? path : rotated;
    }

    /**
     * Clockwise degrees the picture must turn to stand upright: a content Uri's from the media
     * store, a file's from its Exif data.
     */
    public static int getRotation(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return getRotation(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degrees; the source is recycled.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
