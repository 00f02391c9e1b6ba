package com.prirara.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import com.melvinia.core.JellyFishNativeWrapper;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows one downloaded wallpaper from its folder in a preview view, and tells the listener once
 * the scene is loaded.
 */
public class WallpaperRenderer extends JellyFishNativeWrapper {

    private static final String TAG = WallpaperRenderer.class.getSimpleName();

    /** Told once the wallpaper's scene has been loaded. */
    public interface ReadyListener {
        void onWallpaperReady();
    }

    private String wallpaperPath;
    private ReadyListener readyListener;

    public WallpaperRenderer(Context context, Handler handler, String wallpaperPath) {
        super(context, handler);
        this.wallpaperPath = wallpaperPath;
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * The surface is ready: the wallpaper folder's scene and its shared files are loaded, then
     * the listener hears of it.
     */
    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        f(AppUtils.getMetaData(D, "UMENG_CHANNEL"));
        f();
        b(B.b);
        E = a(B.b);
        l();
        LogUtils.debug(TAG + "-> wallpaper loaded: " + wallpaperPath);
        if (readyListener != null) {
            readyListener.onWallpaperReady();
        }
    }

    @Override
    public void f() {
        b sceneInfo = new b();
        sceneInfo.a = "FileSystem";
        sceneInfo.b = wallpaperPath;
        sceneInfo.c = "scene.xml.aes";
        B = sceneInfo;
        a("FileSystem", wallpaperPath + "/shared");
    }
}
