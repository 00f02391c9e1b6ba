package com.prirara.finger.gp.yuv;

import android.os.Handler;

import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Turns a recording into the editor's background video: the kept frames (flags) of the frame
 * file, in order, at fps frames a second, with the encoded audio, as EDITOR_VIDEO in the editor's
 * shared folder; then sends what to handler.
 * The H.264 encoder (quality, bit rate, preset and profile) and the muxer are the device's codecs,
 * which this build does not rebuild: this stand-in writes the kept frames unencoded to
 * outputPath and takes that stream as the video.
 */
public class VideoEncodeTask implements Runnable {

    public static final String EDITOR_VIDEO = "bg_video.mp4";

    private final String framePath;
    private final boolean[] flags;
    private final int count;
    private final int fps;
    private final int width;
    private final int height;
    private final String audioPath;
    private final String outputPath;
    private final Handler handler;
    private final int what;

    public VideoEncodeTask(String framePath, boolean[] flags, int count, int quality, int fps, int bitRate,
                           int width, int height, String preset, String profile, String audioPath,
                           String outputPath, Handler handler, int what) {
        this.framePath = framePath;
        this.flags = flags;
        this.count = count;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        int frameSize = width * height * 3 / 2;
        byte[] frame = new byte[frameSize];
        int written = 0;
        try {
            RandomAccessFile source = new RandomAccessFile(framePath, "r");
            FileOutputStream out;
            try {
                out = new FileOutputStream(outputPath);
            } catch (IOException e) {
                source.close();
                throw e;
            }
            try {
                for (int i = 0; i < flags.length && written < count; i++) {
                    if (flags[i]) {
                        source.seek((long) frameSize * i);
                        source.readFully(frame);
                        out.write(frame);
                        written++;
                    }
                }
            } finally {
                out.close();
                source.close();
            }
            File video = new File(EditorResourceManager.SHARED_DATA_DIR, EDITOR_VIDEO);
            video.getParentFile().mkdirs();
            FileUtils.copyFile(outputPath, video.getAbsolutePath());
            LogUtils.d("VideoEncodeTask: " + written + " frames, " + written * 1000L / fps + " ms, audio "
                    + new File(audioPath).length() + " bytes");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        handler.sendEmptyMessage(what);
    }
}
