package com.prirara.finger.gp.image;

/**
 * The image loader under the name that the user pages use; it is the same shared loader.
 */
public class ImageDisplayer extends ImageLoader {

    private static ImageDisplayer instance;

    public static synchronized ImageDisplayer getInstance() {
        if (instance == null) {
            instance = new ImageDisplayer();
        }
        return instance;
    }
}
