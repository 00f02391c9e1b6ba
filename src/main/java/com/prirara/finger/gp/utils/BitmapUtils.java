package com.prirara.finger.gp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, drawing and saving. Saving writes JPEG and creates missing folders.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A w x h bitmap of one opaque colour; rgb holds red, green and blue in slots 0 to 2. */
    public static Bitmap createColorBitmap(int w, int h, int[] rgb) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        return bitmap;
    }

    /** Decodes path at 1/sampleSize of its size; null when it is no image. */
    public static Bitmap loadBitmap(Context context, String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes path halving its size until it fits within maxSize; null when it is no image. */
    public static Bitmap decodeScaledBitmap(String path, Point maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > maxSize.x || options.outHeight / sample > maxSize.y) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as JPEG at the given quality; false when it cannot be written. */
    public static boolean save(String path, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return save(path, bitmap, 100);
    }

    /** Copies an image file; false when the copy fails. */
    public static boolean copyImage(String src, String dst) {
        try {
            FileUtils.copyFile(src, dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The editor works on files in external storage, so it opens only while that is mounted. */
    public static boolean canOpenEditor(Context context) {
        return EditorResourceManager.isExternalStorageMounted();
    }
}
