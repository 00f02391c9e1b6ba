/*
 * Loops through the kept frames of a frame file on a handler timer, converting each into one
 * bitmap that onDraw stretches over the view. Playback needs a source, flags and a window. Setting
 * either input, or attaching, calls restart, which cancels any pending tick and posts a new one;
 * detaching cancels it. A tick that finds no kept frame or fails to read stops the loop until
 * restart runs again.
 */
package com.prirara.finger.gp.yuv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays the kept frames of a recording over and over at 25 frames a second, each scaled to the
 * view.
 */
public class YUVDisplayView extends View {

    /**
     * Ticks 40 ms apart give 1000 / 40 = 25 frames a second.
     */
    private static final long FRAME_DELAY = 40;

    private final Handler handler = new Handler();
    private final Rect bounds = new Rect();
    private final byte[] frame = new byte[YUVUtils.FRAME_SIZE];
    private Bitmap bitmap;
    private File source;
    private boolean[] flags;
    private int next;

    public YUVDisplayView(Context context) {
        super(context);
    }

    public YUVDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSource(File source) {
        this.source = source;
        next = 0;
        restart();
    }

    public void setVideoFlags(boolean[] flags) {
        this.flags = flags;
        next = 0;
        restart();
    }

    private void restart() {
        handler.removeCallbacks(tick);
        // The window token is null until the view is attached, so nothing is posted before then
        // and onAttachedToWindow starts playback instead. Removing callbacks first keeps a single
        // tick loop running.
        if (source != null && flags != null && getWindowToken() != null) {
            handler.post(tick);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int index = nextKept();
            if (index < 0 || !readFrame(index)) {
                return;
            }
            invalidate();
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    /** The next kept frame after the last one shown, from the start again after the last; -1 if none. */
    private int nextKept() {
        // With flags F, T, F, T and next 4, index 0 is skipped, index 1 is returned and next
        // becomes 2. An empty array returns -1.
        for (int i = 0; i < flags.length; i++) {
            int index = (next + i) % flags.length;
            if (flags[index]) {
                next = index + 1;
                return index;
            }
        }
        return -1;
    }

    private boolean readFrame(int index) {
        try {
            // The file is opened and closed for each frame. If the source ends before this frame's
            // offset plus FRAME_SIZE, readFully throws and playback ends.
            RandomAccessFile file = new RandomAccessFile(source, "r");
            try {
                file.seek((long) YUVUtils.FRAME_SIZE * index);
                file.readFully(frame);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return false;
        }
        if (bitmap == null) {
            // One RGB_565 bitmap is reused for every frame, which is why the row size passed below
            // is WIDTH * 2 bytes.
            bitmap = Bitmap.createBitmap(YUVUtils.WIDTH, YUVUtils.HEIGHT, Bitmap.Config.RGB_565);
        }
        YUVUtils.getFrame(bitmap, frame, YUVUtils.WIDTH, YUVUtils.WIDTH, YUVUtils.WIDTH * 2,
                YUVUtils.WIDTH, YUVUtils.HEIGHT);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
