/*
 * Wraps Universal Image Loader's shared loader behind one lazily created instance. Every display
 * call passes through loader(), which initialises the library with the application context if init
 * was never called, so callers need no setup order. The int overloads build display options per
 * call from the placeholder id. display, loadImage and displayImageWithOptions only forward to the
 * displayImage overloads, and displayFileImage forwards to displayLocalImage.
 */
package com.prirara.finger.gp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirara.finger.gp.application.MagicApplication;

/**
 * Shows images by URL or file URI in image views, over Universal Image Loader: memory and disk
 * cache, loading off the main thread. A resource id given with a call is shown while loading and
 * when the URI is empty or fails.
 */
public class ImageLoader {

    /**
     * Holds only a plain ImageLoader; ImageDisplayer and ImageLoadManager keep their own instance
     * fields but reach the same library loader.
     */
    private static ImageLoader instance;

    /**
     * Protected so that ImageDisplayer and ImageLoadManager can extend it.
     */
    protected ImageLoader() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Sets up the loader once; later calls do nothing. */
    public synchronized void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a 1080x1920 bitmap
            // takes about 4 MB instead of about 8 MB, at the cost of alpha.
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build())
                    .build());
        }
    }

    private com.nostra13.universalimageloader.core.ImageLoader loader() {
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            // Falls back to the application-wide context when no screen has initialised the loader
            // yet.
            init(MagicApplication.getContext());
        }
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private static DisplayImageOptions options(int resId) {
        // A fresh options object per call, with the same id for the loading, empty-URI and failure
        // images.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void displayImage(String uri, ImageView view, int defaultResId) {
        loader().displayImage(uri, view, options(defaultResId));
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        loader().displayImage(uri, view, options);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener) {
        loader().displayImage(uri, view, options, listener);
    }

    public void displayImage(String uri, ImageView view, int defaultResId, ImageLoadingListener listener) {
        loader().displayImage(uri, view, options(defaultResId), listener);
    }

    public void displayImageWithOptions(String uri, ImageView view, DisplayImageOptions options) {
        displayImage(uri, view, options);
    }

    public void display(String uri, ImageView view, int defaultResId) {
        displayImage(uri, view, defaultResId);
    }

    public void loadImage(String uri, ImageView view, int defaultResId) {
        displayImage(uri, view, defaultResId);
    }

    /** For local files: kept in memory only, since the file itself is the disk copy. */
    public void displayLocalImage(String uri, ImageView view, int defaultResId) {
        // Disk caching is left off, so the library does not copy local files into its disk cache.
        loader().displayImage(uri, view, new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build());
    }

    public void displayFileImage(String uri, ImageView view, int defaultResId) {
        displayLocalImage(uri, view, defaultResId);
    }
}
