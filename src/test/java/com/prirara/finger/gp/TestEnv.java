package com.prirara.finger.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.UserPrefs;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Shared by the tests: the server stand-in as the app's server, and waiting for the app's work. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the server stand-in and points the app's server setting at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(UserPrefs.KEY_SERVER_URL, server.baseUrl()).commit();
        return server;
    }

    /** Runs the app's background executor and the main looper until neither has work left. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            MagicApplication.getInstance().executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                MagicApplication.getInstance().executor.submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get(30, TimeUnit.SECONDS);
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
            }
        }
    }

    /** Waits (up to ten seconds) for work on threads of the app's own, then settles. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(20);
        }
        settle();
    }
}
