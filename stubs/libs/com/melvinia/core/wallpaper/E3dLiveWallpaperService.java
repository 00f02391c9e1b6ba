// Stand-in for the native renderer's live-wallpaper service: a real WallpaperService whose engine
// keeps the render wrapper the app hands it, set on a GL surface view of the engine's own (whose
// queue the wrapper reloads on), tells it when it is shown or hidden, and fills the wallpaper with
// one plain colour.
package com.melvinia.core.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.melvinia.core.JellyFishNativeWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class E3dLiveWallpaperService extends WallpaperService {
    /** The running engines; wrappers lock on it. */
    public static final List<Engine> engines = new ArrayList<Engine>();

    protected abstract JellyFishNativeWrapper createRenderWrapper(E3dLiveWallpaperService service);

    @Override
    public Engine onCreateEngine() {
        return new E3dEngine();
    }

    private class E3dEngine extends Engine {
        private JellyFishNativeWrapper wrapper;
        private E3dGLSurfaceView view;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            wrapper = createRenderWrapper(E3dLiveWallpaperService.this);
            view = new E3dGLSurfaceView(E3dLiveWallpaperService.this);
            view.setRendererWrapper(wrapper);
            synchronized (engines) {
                engines.add(this);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            wrapper.a((GL10) null, (EGLConfig) null);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            E3dGLSurfaceView.drawPlainColour(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                wrapper.o();
            } else {
                wrapper.p();
            }
        }

        @Override
        public void onDestroy() {
            synchronized (engines) {
                engines.remove(this);
            }
            super.onDestroy();
        }
    }
}
