/*
 * Reads and writes a single boolean in the shared preferences file named by UserPrefs.PREFS_NAME;
 * the three other public methods forward to these two.
 */
package com.prirara.finger.gp.locker.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirara.finger.gp.utils.UserPrefs;

/**
 * 详述：锁屏开关，保存在应用的偏好设置中；默认关闭。
 * The settings page, the thumbnail menu, the lock service and the boot receiver call the same
 * switch under the names below.
 */
public class LockScreenState {

    /**
     * Lives in the same file as UserPrefs' own keys, so the name must not clash with theirs.
     */
    private static final String KEY_LOCK_ENABLED = "lock_screen_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockEnabled(Context context) {
        // False when the key was never written.
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, false);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, but isLockEnabled in this process sees the new
        // value at once.
        prefs(context).edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply();
    }

    public static boolean isLockScreenEnabled(Context context) {
        return isLockEnabled(context);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        setLockEnabled(context, enabled);
    }

    public static void setLockerEnabled(Context context, boolean enabled) {
        setLockEnabled(context, enabled);
    }
}
