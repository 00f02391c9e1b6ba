package com.prirara.finger.gp.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.i;
import com.prirara.finger.gp.image.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application: one instance per process, reached through getInstance().
 *
 * executor runs the app's background work (requests, downloads, file jobs) one task at a time in
 * submission order, so a task submitted last finishes after all earlier ones: tests wait for the
 * app's background work with executor.submit(no-op).get().
 */
public class MagicApplication extends Application {

    private static MagicApplication instance;
    private static i tracker;

    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "magic-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static MagicApplication getInstance() {
        return instance;
    }

    /** The application context; null before the application is created. */
    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /** The analytics tracker shared by all pages. */
    public static synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(this);
    }
}
