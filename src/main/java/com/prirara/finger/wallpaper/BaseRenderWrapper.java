/*
 * Base renderer wrapper for the wallpaper and editor renderers. When a(GL10, EGLConfig) is called
 * back, it runs the parent's version and then passes a per-level number chosen from UserPrefs.
 * loadEditAssets passes four PNG entries from the installed APK and then calls c("EDIT_2D").
 */
package com.prirara.finger.wallpaper;

import android.content.Context;
import android.os.Handler;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.wallpaper.E3dLiveWallpaperService;
import com.prirara.finger.gp.utils.UserPrefs;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseRenderWrapper extends JellyFishNativeWrapper {

    public BaseRenderWrapper(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        // frame interval for the chosen frame-rate level (24, 30, 40, 60 fps)
        switch (UserPrefs.getFrameRateLevel(D)) {
            case 0:
                a(0.0416666679084301);
                break;
            case 1:
                a(0.03333333507180214);
                break;
            case 2:
                a(0.02500000037252903);
                break;
            case 3:
                a(0.01666666753590107);
                break;
        }
    }

    public void loadEditAssets() {
        String BOXEDIT_ASSET_PATH;
        BOXEDIT_ASSET_PATH = "assets/boxEdit2dAssets/";
        // ApplicationInfo.sourceDir is the full path of the installed base APK file. The four
        // paths below are entries inside that archive, which is why "Zip" is passed with it.
        String sourceDir = D.getApplicationInfo().sourceDir;
        a("Zip", sourceDir, BOXEDIT_ASSET_PATH + "close.png", BOXEDIT_ASSET_PATH + "resize.png",
                BOXEDIT_ASSET_PATH + "lock.png", BOXEDIT_ASSET_PATH + "unlock.png");
        c("EDIT_2D");
    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void o() {
        super.o();
        synchronized (E3dLiveWallpaperService.engines) {
        }
    }
}
