/*
 * Background thread that walks the directories listed in a VideoSearchInfo and adds each file with
 * a matching suffix that passes the duration and size limits to VideoStore. If running is still
 * true when the walk ends, it sends completeWhat to the handler. cancelAndWait can clear running
 * to stop the walk early.
 */
package com.prirara.finger.gp.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.prirara.finger.gp.bean.VideoItem;
import com.prirara.finger.gp.bean.VideoSearchInfo;
import com.prirara.finger.gp.data.VideoStore;
import com.prirara.finger.gp.utils.AlbumLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class VideoSyncThread extends Thread {

    private static final boolean DEBUG = false;

    private static final String TAG = "VideoSync";

    private Context context;
    private VideoSearchInfo searchInfo;
    private Handler handler;
    private volatile boolean running;
    private int completeWhat;

    public VideoSyncThread(Context context, VideoSearchInfo info, Handler handler,
            int completeWhat) {
        this.context = context;
        this.searchInfo = info;
        this.handler = handler;
        this.completeWhat = completeWhat;

        this.running = true;
    }

    /**
     * Passing true lets the scan finish and still send the completion message. Passing false stops
     * the loop at the next file and suppresses the message. In both cases the caller blocks until
     * run returns.
     */
    public synchronized void cancelAndWait(boolean natural) {
        running = natural;
        try {
            this.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (searchInfo != null && searchInfo.path != null) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            for (String subPath : searchInfo.path) {
                scanDirectory(rootPath + File.separator + subPath, searchInfo.size, searchInfo.length,
                                searchInfo.suffix, true);
            }
        }

        if (running)
            handler.sendEmptyMessage(completeWhat);
    }

    private void scanDirectory(String path, long size, int length, ArrayList<String> suffix, boolean isRecursion) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            // Used as a stack through removeLast, so the walk is depth-first. A directory whose
            // listing returns null is skipped.
            LinkedList<File> q = new LinkedList<>();
            q.add(file);
            while (!q.isEmpty()) {
                File tmp = q.removeLast();
                File[] children = tmp.listFiles();
                if (children == null) {
                    continue;
                }
                for (File f : children) {
                    if (!running) {
                        return;
                    }
                    if (isRecursion && f.isDirectory()) {
                        q.add(f);
                    }else {
                        String path2 = f.getPath();
                        // Example: for clip.MP4 the text after the last dot is MP4, which is
                        // lowercased to mp4 and matches. A name with no dot gives index -1, so the
                        // whole path is compared instead.
                        int index = f.getPath().lastIndexOf(".");
                        String v = path2.substring(index + 1, f.getPath().length());
                        if (suffix.contains(v.toLowerCase())) {
                            checkAndAddVideo(f.getPath(), size, length);
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "file not exist");
        }
    }

    private void checkAndAddVideo(String path, long size, int length) {
        VideoItem vi = AlbumLoader.loadVideoItem(path);

        // With the defaults, a duration of 25000 is rejected because 20 * 1000 = 20000, and a null
        // item is skipped.
        if (vi == null || vi.duration < 1000
                || vi.duration > length * 1000 || vi.size > size) {
            return;
        }

        VideoStore vs = VideoStore.getInstance(context);
        vs.addVideo(vi);
    }

}
