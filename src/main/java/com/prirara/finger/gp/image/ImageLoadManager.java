package com.prirara.finger.gp.image;

/**
 * The image loader under the name that some adapters use; it is the same shared loader.
 */
public class ImageLoadManager extends ImageLoader {

    private static ImageLoadManager instance;

    public static synchronized ImageLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }
}
