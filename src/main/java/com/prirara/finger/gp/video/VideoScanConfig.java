/*
 * Static settings for the video scan, plus a factory that turns them into a VideoSearchInfo. The
 * search info holds one directory relative to external storage, which VideoSyncThread joins to the
 * storage root. It also holds the size and length limits, and only the first configured suffix.
 */
package com.prirara.finger.gp.video;

import android.os.Environment;

import com.prirara.finger.gp.bean.VideoSearchInfo;
import com.prirara.finger.gp.utils.EditorResourceManager;

import java.io.File;
import java.util.ArrayList;

public class VideoScanConfig {

    public static boolean enabled = true;
    public static String[] suffixes = new String[] {
            "mp4",
    };

    public static long maxSize = 2 * 1024 * 1024;
    public static int maxDepth = 1;
    /**
     * VideoSyncThread multiplies this by 1000 before comparing it with a clip's duration, so 20
     * gives a limit of 20000.
     */
    public static int maxLength = 20;

    public static String getThumbnailCacheDir() {
        return EditorResourceManager.ROOT_DIR + "/cache/vthumbnail";
    }

    public static VideoSearchInfo createSearchInfo() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        VideoSearchInfo info = new VideoSearchInfo();
        info.size = VideoScanConfig.maxSize;
        info.length = VideoScanConfig.maxLength;

        ArrayList<String> list = new ArrayList<String>();
        list.add("tencent/MicroMsg");
        info.path = list;

        ArrayList<String> scanSuffixes = new ArrayList<String>();
        scanSuffixes.add(VideoScanConfig.suffixes[0]);
        info.suffix = scanSuffixes;

        return info;
    }
}
