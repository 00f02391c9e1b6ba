/*
 * Renderer wrapper for the editor scene. When a(GL10, EGLConfig) is called back, it runs the
 * parent's setup and c(), passes WHOLESOURCE_DIR, sends message 0 to the constructor's Handler and
 * loads the edit assets. f() chooses where the base scene is read from. o() queues c(true) on a()
 * and, on the first run only, sends message 32.
 */
package com.prirara.finger.wallpaper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderWrapper extends BaseRenderWrapper {
    private Handler handler;

    public SceneRenderWrapper(Context context, Handler handler) {
        super(context, handler);
        this.handler = handler;
    }

    @Override
    public void a(GL10 gl, EGLConfig config) {
        super.a(gl, config);
        c();
        a("FileSystem", EditorResourceManager.WHOLESOURCE_DIR);
        // The Handler given to the constructor gets an empty message with what = 0 on its Looper's
        // thread, once per call of this method.
        handler.sendEmptyMessage(0);
        loadEditAssets();
    }

    @Override
    public void f() {
        // Until scene.xml exists under BASE_SCENE_DIR, the base scene is read straight from the APK
        // while a background thread copies the assets out. The copy is not awaited, so a later
        // call takes the file-system branch once the copy has finished.
        File f = new File(EditorResourceManager.BASE_SCENE_DIR, "scene.xml");
        if (!f.exists()) {
            // The parent of f is BASE_SCENE_DIR, so this makes the copy destination exist before
            // the background thread starts.
            f.getParentFile().mkdirs();
            B = new b();
            B.a = "Zip";

            ApplicationInfo applicationInfo = D.getApplicationInfo();

            B.b = applicationInfo.publicSourceDir + "/assets/baseScene";
            B.c = "scene.xml";

            new Thread() {
                @Override
                public void run() {
                    FileUtils.copyAssets(D, "baseScene", EditorResourceManager.BASE_SCENE_DIR);
                }
            }.start();
        } else {
            B = new b();
            B.a = "FileSystem";
            B.b = EditorResourceManager.BASE_SCENE_DIR;
            B.c = "scene.xml";
        }
    }

    @Override
    public void o() {
        super.o();
        if (a() != null) {
            a().queueEvent(new Runnable() {
                @Override
                public void run() {
                    c(true);
                }
            });
        }

        // Message 32 goes out only while the first-run flag is set. The flag is cleared straight
        // after, so later resumes never send it again.
        if (UserPrefs.isFirstRun(D)) {
            handler.sendEmptyMessage(32);
            UserPrefs.setFirstRun(D, false);
        }
    }

    @Override
    public String a(int cmd, String content) {
        super.a(cmd, content);
        return super.a(cmd, content);
    }
}
