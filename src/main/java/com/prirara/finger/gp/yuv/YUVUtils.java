package com.prirara.finger.gp.yuv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The recorded frames: NV21 pictures of WIDTH x HEIGHT, one after the other in a file, FRAME_SIZE
 * bytes each (the luma plane, then the interleaved V/U plane at half resolution).
 */
public final class YUVUtils {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 640;
    public static final int FRAME_SIZE = WIDTH * HEIGHT * 3 / 2;

    private YUVUtils() {
    }

    /**
     * Draws an NV21 frame into bitmap. yStride and uvStride are the bytes per row of the two
     * planes, rowBytes the bytes per row of the bitmap (2 per pixel for RGB_565), width and height
     * the frame's size.
     */
    public static void getFrame(Bitmap bitmap, byte[] yuv, int yStride, int uvStride, int rowBytes,
                                int width, int height) {
        int stride = Math.max(width, rowBytes / 2);
        int[] pixels = new int[stride * height];
        int uvStart = yStride * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = yuv[row * yStride + col] & 0xff;
                int uv = uvStart + (row >> 1) * uvStride + (col & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                int r = clamp(y + (1436 * v >> 10));
                int g = clamp(y - (352 * u + 731 * v >> 10));
                int b = clamp(y + (1815 * u >> 10));
                pixels[row * stride + col] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        bitmap.setPixels(pixels, 0, stride, 0, 0, Math.min(width, bitmap.getWidth()),
                Math.min(height, bitmap.getHeight()));
    }

    /** The NV21 frame of a WIDTH x HEIGHT bitmap. */
    public static byte[] toFrame(Bitmap bitmap) {
        int[] pixels = new int[WIDTH * HEIGHT];
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        byte[] yuv = new byte[FRAME_SIZE];
        int uvStart = WIDTH * HEIGHT;
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                int p = pixels[row * WIDTH + col];
                int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
                yuv[row * WIDTH + col] = (byte) clamp((306 * r + 601 * g + 117 * b) >> 10);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int uv = uvStart + (row >> 1) * WIDTH + col;
                    yuv[uv] = (byte) clamp(((512 * r - 429 * g - 83 * b) >> 10) + 128);
                    yuv[uv + 1] = (byte) clamp(((-173 * r - 339 * g + 512 * b) >> 10) + 128);
                }
            }
        }
        return yuv;
    }

    /**
     * Writes every frame of the recording to mixedPath at the same place, with what is laid over a
     * frame (its editor panel or its view) drawn into it.
     */
    public static void writeFrames(RandomAccessFile source, EditFrame[] frames, String mixedPath) {
        if (source == null) {
            return;
        }
        byte[] frame = new byte[FRAME_SIZE];
        Bitmap bitmap = null;
        try {
            FileOutputStream out = new FileOutputStream(mixedPath);
            try {
                for (EditFrame each : frames) {
                    source.seek((long) FRAME_SIZE * each.index);
                    source.readFully(frame);
                    View layer = each.refLayout != null ? each.refLayout.getView()
                            : each.editor != null ? each.editor.a() : null;
                    if (layer != null && layer.getWidth() > 0 && layer.getHeight() > 0) {
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                        }
                        getFrame(bitmap, frame, WIDTH, WIDTH, WIDTH * 2, WIDTH, HEIGHT);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.scale(WIDTH / (float) layer.getWidth(), HEIGHT / (float) layer.getHeight());
                        layer.draw(canvas);
                        out.write(toFrame(bitmap));
                    } else {
                        out.write(frame);
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
