package com.prirara.finger.gp.locker;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvinia.core.JellyFishNativeWrapper;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 详述：锁屏渲染器。Shows the work set as lock screen (the one folder in files/lock, else the
 * bundled lock scene). With showCover the chosen locker style (clock and unlock cover) is laid
 * over it; editable switches the scene's edit mode.
 */
public class LockRenderer extends JellyFishNativeWrapper {

    private final boolean showCover;
    private final boolean editable;

    public LockRenderer(Context context, Handler handler, boolean showCover, boolean editable) {
        super(context, handler);
        this.showCover = showCover;
        this.editable = editable;
    }

    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        setLocale(Locale.getDefault());
        setChannel(AppUtils.getMetaData(D, "UMENG_CHANNEL"));
        c();
        if (showCover) {
            String style = UserPrefs.getLockerStylePath(D);
            if (!TextUtils.isEmpty(style)) {
                addResourceLocation(style.endsWith(".zip") ? "Zip" : "FileSystem", style);
            }
        }
        c(editable);
        startRendering();
    }

    @Override
    public void f() {
        B = new b();
        B.a = "FileSystem";
        B.c = "scene.xml.aes";
        File[] files = new File(D.getFilesDir(), "lock").listFiles();
        if (files != null && files.length == 1) {
            B.b = files[0].getAbsolutePath();
        } else {
            B.b = D.getApplicationInfo().publicSourceDir + "/assets/nativeLock";
        }
        addResourceLocation("FileSystem", B.b + "/shared");
    }
}
