package com.prirara.finger.gp.locker.core;

/**
 * 详述：锁屏运行时状态，服务、广播接收器和锁屏页面共用。
 */
public class LockState {

    /** The app's lock screen (float window or NativeLockActivity) is on screen. */
    public static volatile boolean lockShowing = false;

    /** A call rings or is going on: no lock screen is shown meanwhile. */
    public static volatile boolean inCall = false;

    /** An alarm rings: no lock screen is shown meanwhile. */
    public static volatile boolean alarmRinging = false;

    /** The lock screen was closed for a call or an alarm and comes back when it ends. */
    public static volatile boolean shouldReopen = false;
}
