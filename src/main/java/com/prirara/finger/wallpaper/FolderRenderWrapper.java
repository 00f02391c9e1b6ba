/*
 * Renderer behind the live wallpaper that picks which scene folder to load. A folder is used when
 * files/wallper holds exactly one entry; otherwise o() falls back to assets/nativeWallpaper under
 * the APK path. On each resume, o() works out that folder, and only when it differs from B.b does
 * it queue a reload of the new scene on a(). f() repeats the folder lookup without the fallback.
 * p() runs the parent's pause and then calls onPause on a() when a() is non-null.
 */
package com.prirara.finger.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melvinia.core.wallpaper.E3dLiveWallpaperService;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.LogUtils;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FolderRenderWrapper extends BaseRenderWrapper {

    private final static String TAG = FolderRenderWrapper.class.getSimpleName();

    /**
     * Keeps the folder from the last successful lookup. f() reuses it when its own lookup finds no
     * single entry.
     */
    private String wallpaperPath;

    private Handler handler;

    public FolderRenderWrapper(Context context, Handler ha) {
        super(context, ha);
        this.handler = ha;
    }

    @Override
    public void a(GL10 gl, EGLConfig config) {
        // super.a runs first, so the frame-rate choice in BaseRenderWrapper is made before c() is
        // called.
        super.a(gl, config);
        c();
    }

    @Override
    public void o() {
        super.o();
        if (a() != null) {
            a().onResume();
            a().queueEvent(new Runnable() {
                @Override
                public void run() {
                    c(false);
                }
            });
        }

        File wallper = new File(D.getFilesDir().getAbsolutePath() + "/wallper");
        b sceneInfo = null;
        if (wallper.exists()) {
            File[] wallperfiles = wallper.listFiles();
            // Exactly one entry is required. An empty folder, two or more entries, or a listing
            // error leaves sceneInfo null and takes the fallback below.
            if (null != wallperfiles && 1 == wallperfiles.length) {
                sceneInfo = new b();
                sceneInfo.a = "FileSystem";
                wallpaperPath = wallperfiles[0].getAbsolutePath();
                sceneInfo.b = wallpaperPath;
                sceneInfo.c = "scene.xml.aes";
                LogUtils.debug("onResume----wallpaperpath2222:" + wallpaperPath);
            }
        }
        if (null == sceneInfo) {
            sceneInfo = new b();
            sceneInfo.a = "FileSystem";
            wallpaperPath = D.getApplicationInfo().publicSourceDir + "/assets/nativeWallpaper";
            sceneInfo.b = wallpaperPath;
            sceneInfo.c = "scene.xml.aes";
            LogUtils.debug("onResume----wallpaperpath33333:" + wallpaperPath);
        }

        // If B is null it is set to the new info, and then the equality check below returns at
        // once. So o() queues a reload only when the resolved folder differs from a B.b set
        // earlier, by a previous o() or by f().
        if (null == B) {
            B = sceneInfo;
        }
        if (!B.b.equals(sceneInfo.b)) {
            B = sceneInfo;
        } else {
            return;
        }

        synchronized (E3dLiveWallpaperService.engines) {
            if (a() == null) {
                Log.e(TAG, " **** **** wallpaperwrapper  getGLSurfaceView is null!!");
                return;
            }

            // The Runnable reads B.b when it runs, not when it is queued. If another o() changes B
            // before then, the steps use the newer folder.
            a().queueEvent(new Runnable() {
                @Override
                public void run() {
                    g();
                    h();
                    f(AppUtils.getMetaData(D, "UMENG_CHANNEL"));
                    a("FileSystem", B.b + "/shared");
                    b(B.b);
                    E = a(B.b);
                    l();
                    LogUtils.debug(TAG + "-> wallpaper changed");
                }
            });
        }
    }

    @Override
    public void p() {
        super.p();
        if (a() != null) {
            a().onPause();
        }
    }

    @Override
    public void f() {
        File wallper = new File(D.getFilesDir().getAbsolutePath() + "/wallper");
        if (wallper.exists()) {
            File[] wallperfiles = wallper.listFiles();
            if (null != wallperfiles && 1 == wallperfiles.length) {
                b sceneInfo = new b();
                sceneInfo.a = "FileSystem";
                wallpaperPath = wallperfiles[0].getAbsolutePath();
                sceneInfo.b = wallpaperPath;
                sceneInfo.c = "scene.xml.aes";
                B = sceneInfo;
            }
        }
        a("FileSystem", wallpaperPath + "/shared");
    }
}
