// Stand-in for the native renderer's GL surface view: it fills its surface with one plain colour,
// keeps the wrapper it is given and runs queued events on the main thread instead of a GL thread.
package com.melvinia.core.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvinia.core.JellyFishNativeWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class E3dGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Handler events = new Handler(Looper.getMainLooper());
    private JellyFishNativeWrapper wrapper;
    private boolean released;

    public E3dGLSurfaceView(Context context) {
        this(context, null);
    }

    public E3dGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setRendererWrapper(JellyFishNativeWrapper wrapper) {
        this.wrapper = wrapper;
        wrapper.attachView(this);
    }

    public void queueEvent(Runnable event) {
        if (!released) {
            events.post(event);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops queued events; nothing runs after it. */
    public void release() {
        released = true;
        events.removeCallbacksAndMessages(null);
    }

    public void a() {
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawPlainColour(holder);
        if (wrapper != null) {
            final JellyFishNativeWrapper created = wrapper;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    created.a((GL10) null, (EGLConfig) null);
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawPlainColour(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    static void drawPlainColour(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
