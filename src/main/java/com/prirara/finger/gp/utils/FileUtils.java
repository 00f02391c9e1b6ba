package com.prirara.finger.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

import com.prirara.finger.gp.application.MagicApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File, storage and asset helpers, and MD5 checks of downloaded files. Deleting a directory
 * removes everything below it; a path that does not exist is left alone.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void copyFile(String src, String dst) throws IOException {
        File out = new File(dst);
        if (out.getParentFile() != null && !out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            copyStream(in, new FileOutputStream(out));
        } finally {
            in.close();
        }
    }

    /** Copies in to out and closes out. */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            cleanDirectory(file.getAbsolutePath());
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    /** Deletes what a directory holds and keeps the directory. */
    public static void cleanDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return isStorageMounted();
    }

    /** Free bytes on external storage, or -1 when it cannot be read. */
    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getAvailableSpace() {
        return getAvailableSize();
    }

    /** Tells the media scanner about a new file or folder. */
    public static void scanFile(String path) {
        Context context = MagicApplication.getContext();
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    public static void onDirCreated(String path) {
        scanFile(path);
    }

    public static Point getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static Point getDisplaySize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static int dpToPx(Resources res, int dp) {
        return ScreenUtils.dpToPx(res, dp);
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Copies the asset folder assetDir, with its sub-folders, into destDir. */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                InputStream in = assets.open(assetDir);
                try {
                    copyStream(in, new FileOutputStream(mkParents(new File(destDir))));
                } finally {
                    in.close();
                }
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names) {
                copyAssets(context, assetDir + "/" + name, destDir + File.separator + name);
            }
        } catch (IOException e) {
            LogUtils.e("copyAssets failed: " + assetDir + " " + e.getMessage());
        }
    }

    /** Unzips the asset assetName + ".zip" into destDir. */
    public static void unzipAsset(Context context, String assetName, String destDir) {
        try {
            FileCopier.unzip(context.getAssets().open(assetName + ".zip"), destDir);
        } catch (IOException e) {
            LogUtils.e("unzipAsset failed: " + assetName + " " + e.getMessage());
        }
    }

    /** Unzips the bundled effect resources (asset wholesource.zip) into the wholesource folder. */
    public static void unzipResources(Context context) {
        String name = EditorResourceManager.WHOLE_SOURCE_ZIP_FILE;
        unzipAsset(context, name.substring(0, name.lastIndexOf('.')), EditorResourceManager.WHOLESOURCE_DIR);
    }

    /**
     * Imports an unzipped shop package: each effect folder in dir joins the effect store under the
     * package named by dir.
     */
    public static void registerResourceDir(Context context, File dir) {
        File[] effects = dir.listFiles();
        if (effects == null) {
            return;
        }
        for (File effect : effects) {
            if (effect.isDirectory()) {
                EditorResourceManager.importPackageEffects(context, effect, dir.getName(), dir.getName());
            }
        }
    }

    private static File mkParents(File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /** Lower-case hex MD5 of the file's bytes, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when md5 (any case) is the file's MD5; an empty md5 never matches. */
    public static boolean checkMd5(String md5, File file) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        return md5.equalsIgnoreCase(getFileMd5(file));
    }
}
