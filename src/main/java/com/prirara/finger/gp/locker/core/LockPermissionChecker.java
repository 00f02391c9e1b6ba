package com.prirara.finger.gp.locker.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 详述：检查能否显示悬浮窗（锁屏浮层需要）。
 */
public class LockPermissionChecker {

    /** True when the app may draw over other apps; always so before Android 6. */
    public static boolean canShowFloat(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
