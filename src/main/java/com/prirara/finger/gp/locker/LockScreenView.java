/*
 * View container that inflates the GL surface layout into itself and attaches a LockRenderer to
 * its wallpaper view. The owner drives rendering through resumeWallpaper, pauseWallpaper and
 * destroyWallpaper, which forward to the surface view's onResume, onPause and release.
 */
package com.prirara.finger.gp.locker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melvinia.core.wallpaper.E3dGLSurfaceView;
import com.prirara.finger.gp.R;

/**
 * 详述：锁屏View容器
 */
public class LockScreenView extends RelativeLayout {

    private E3dGLSurfaceView wallpaperView;

    public LockScreenView(Context context) {
        this(context, null);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.magic_glsurfaceview, this, true);
        wallpaperView = (E3dGLSurfaceView) findViewById(R.id.wallpaper_view);
        // The Handler is bound to the looper of the thread that runs this constructor.
        wallpaperView.setRendererWrapper(new LockRenderer(context, new Handler(), true, false));
    }

    public void resumeWallpaper() {
        if (wallpaperView != null) {
            wallpaperView.onResume();
        }
    }

    public void pauseWallpaper() {
        if (wallpaperView != null) {
            wallpaperView.onPause();
        }
    }

    public void destroyWallpaper() {
        if (wallpaperView != null) {
            wallpaperView.release();
        }
    }

}
