package com.prirara.finger.gp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.net.InvisibleUserSetter;

import java.io.File;
import java.io.IOException;

/**
 * Actions on a work from its thumbnail: apply it as live wallpaper or lock screen, delete it,
 * hide its author. The live wallpaper shows the one folder in files/wallper, the lock screen the
 * one folder in files/lock; applying a work copies its folder there on the app executor.
 */
public final class ThumbnailUtil {

    private static final String WALLPAPER_SERVICE = "com.prirara.finger.gp.MagicLiveWallpaperService";
    private static final int MSG_INVISIBLE = 1;

    private ThumbnailUtil() {
    }

    /** Makes the work the live wallpaper and opens the system page to confirm it. */
    public static void setWallpaper(final Activity activity, String workPath, String shareId) {
        LogUtils.debug("set wallpaper " + workPath + " share " + shareId);
        applyWork(activity, workPath, "wallper", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, WALLPAPER_SERVICE));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                }
            }
        });
    }

    /** Makes the work the lock screen scene. */
    public static void setLocker(final Activity activity, String workPath, String shareId) {
        LogUtils.debug("set locker " + workPath + " share " + shareId);
        applyWork(activity, workPath, "lock", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.locker_applied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setLockScreen(Activity activity, String workPath, String shareId) {
        setLocker(activity, workPath, shareId);
    }

    /** Asks first, then deletes the work's folder and its library entry; finish closes the page. */
    public static void deleteWorks(final Activity activity, final String workPath, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.work_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.deleteDir(workPath);
                        LocalWallpaperStore.getInstance(activity).delete(workPath);
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** Deletes a downloaded online wallpaper: its folder and its record. */
    public static void deleteLocalWallpaper(Activity activity, String localPath) {
        FileUtils.deleteDir(localPath);
        WallpaperDao.getInstance(activity).deleteByPath(localPath);
    }

    /**
     * Asks whether to hide the work's author, then tells the server to hide that user's works and
     * shows its answer. The page's handler is not needed for this.
     */
    public static void handleWorkAction(final Activity activity, Handler handler, final OnlineWallpaperInfo info) {
        final Handler resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage(R.string.user_hide_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                new InvisibleUserSetter(activity, resultHandler, MSG_INVISIBLE)
                                        .setInvisible(info.getUid(), 1);
                            }
                        });
                    }
                })
                .show();
    }

    /** Replaces the folder files/dirName with a copy of the work, then runs done on the UI thread. */
    private static void applyWork(final Activity activity, final String workPath, final String dirName,
            final Runnable done) {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(activity.getFilesDir(), dirName);
                File staging = new File(activity.getFilesDir(), dirName + ".tmp");
                FileUtils.deleteFile(staging);
                File work = new File(workPath);
                try {
                    copyDir(work, new File(staging, work.getName()));
                    FileUtils.deleteFile(target);
                    if (!staging.renameTo(target)) {
                        throw new IOException("cannot move " + staging + " to " + target);
                    }
                    activity.runOnUiThread(done);
                } catch (IOException e) {
                    FileUtils.deleteFile(staging);
                    LogUtils.e("apply work failed: " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Could not apply this work", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private static void copyDir(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + from);
        }
        to.mkdirs();
        for (File child : children) {
            if (child.isDirectory()) {
                copyDir(child, new File(to, child.getName()));
            } else {
                FileUtils.copyFile(child.getAbsolutePath(), new File(to, child.getName()).getAbsolutePath());
            }
        }
    }
}
