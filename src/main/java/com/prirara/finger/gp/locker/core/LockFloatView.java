/*
 * Manages one overlay window holding the lock scene. show inflates the layout if there is no
 * current view and adds it to the window manager once; dismiss removes it and drops the view, so
 * the next show inflates afresh. resume, pause and release forward to the current LockScreenView
 * and do nothing when there is none, so release must come before dismiss to reach the scene.
 */
package com.prirara.finger.gp.locker.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.locker.LockScreenView;

/**
 * 详述：锁屏浮层。A full-screen window over every app that shows the lock scene (LockScreenView)
 * and an unlock button; unlocking sends the LOCK_SCREEN_CLOSE broadcast, on which the lock service
 * releases and dismisses it. Each show after a dismiss builds a new view.
 */
public class LockFloatView {

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Null before the first show and after each dismiss.
     */
    private View rootView;
    private LockScreenView lockScreenView;
    /**
     * Tracks attachment so that repeated show or dismiss calls neither add the view twice nor
     * remove a view that is not attached.
     */
    private boolean added;

    public LockFloatView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.lock_float_view, null);
            lockScreenView = (LockScreenView) rootView.findViewById(R.id.lock_screen_view);
            rootView.findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is the package name plus ".LOCK_SCREEN_CLOSE"; this view does not
                    // close itself.
                    context.sendBroadcast(new Intent(context.getPackageName() + ".LOCK_SCREEN_CLOSE"));
                }
            });
        }
        if (!added) {
            windowManager.addView(rootView, layoutParams());
            added = true;
        }
    }

    public void dismiss() {
        if (added) {
            windowManager.removeView(rootView);
            added = false;
        }
        // Cleared even when the view was never added, so release after this point reaches no
        // scene.
        rootView = null;
        lockScreenView = null;
    }

    public void resume() {
        if (lockScreenView != null) {
            lockScreenView.resumeWallpaper();
        }
    }

    public void pause() {
        if (lockScreenView != null) {
            lockScreenView.pauseWallpaper();
        }
    }

    public void release() {
        if (lockScreenView != null) {
            lockScreenView.destroyWallpaper();
        }
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams layoutParams() {
        // From Android 8 overlays must use TYPE_APPLICATION_OVERLAY; older versions take the
        // system error type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Fills the screen, is translucent, and FLAG_SHOW_WHEN_LOCKED lets it appear above the
        // system keyguard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        return params;
    }
}
