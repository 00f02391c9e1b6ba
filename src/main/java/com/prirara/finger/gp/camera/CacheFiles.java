/*
 * Provides shared camera constants (capture modes, levels, a 640 by 480 preview size and a mixing
 * buffer length) and builds the paths of two YUV data files kept in a ".cache/" folder under
 * EditorResourceManager.ROOT_DIR.
 */
package com.prirara.finger.gp.camera;

import android.content.Context;

import com.prirara.finger.gp.utils.EditorResourceManager;

public class CacheFiles {

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    /**
     * Shares the value 1 with MODE_FIRST, so code comparing modes cannot tell the two apart.
     */
    public static final int MODE_THIRD = MODE_FIRST;

    public static final int MAX_LEVEL = 150;
    public static final int MIN_LEVEL = 38;
    public static final int DEFAULT_LEVEL = 25;
    /**
     * Equals 480 times 640 times 2, which is 614400 bytes.
     */
    public static final int MIX_BUFFER_SIZE = 480 * 640 * 2;
    public static final int PREVIEW_HEIGHT = 480;
    public static final int PREVIEW_WIDTH = 640;
    public static final float ASPECT_RATIO = 1.5F;

    public static String getCacheDir(Context context) {
        return EditorResourceManager.ROOT_DIR + ".cache/";
    }

    public static String getVideoDataPath(Context context) {
        return getCacheDir(context) + "videodata.yuv";
    }

    public static String getMixedVideoPath(Context context) {
        return getCacheDir(context) + "videodata_mix.yuv";
    }

}
