package com.prirara.finger.gp.locker.core;

import android.app.KeyguardManager;
import android.content.Context;

import com.prirara.finger.gp.utils.LogUtils;

/**
 * 详述：锁屏管理。While the app's lock screen is on, the system keyguard is kept off so that the
 * user unlocks once; switching the lock screen off or stopping the lock service gives it back.
 */
public class LockManager {

    private static final String TAG = LockManager.class.getSimpleName();
    private static LockManager instance;

    private final Context context;
    private KeyguardManager.KeyguardLock keyguardLock;

    private LockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    /** The lock service started: the system keyguard goes off if the lock screen is on. */
    public synchronized void start() {
        if (LockScreenState.isLockEnabled(context)) {
            disableKeyguard();
        }
    }

    /** The lock service stopped. */
    public synchronized void stop() {
        reenableKeyguard();
    }

    /** The lock screen was switched on. */
    public synchronized void enable() {
        disableKeyguard();
    }

    /** The lock screen was switched off. */
    public synchronized void disable() {
        reenableKeyguard();
    }

    private void disableKeyguard() {
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock(TAG);
            keyguardLock.disableKeyguard();
            LogUtils.d(TAG + "------system keyguard off");
        }
    }

    private void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
            LogUtils.d(TAG + "------system keyguard on");
        }
    }
}
