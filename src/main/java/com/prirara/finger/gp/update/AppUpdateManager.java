/*
 * Checks for a newer app version on a pool thread and downloads its package on a new thread,
 * handing every result back through mainHandler so the UpdateCallback methods run on the main
 * thread. checkUpdate builds the query from the server address, version name, version code and
 * channel meta-data, and parses the JSON answer with Gson. downloadUpdate blocks overlapping
 * downloads with the downloading flag, reports the start, streams the file with percent progress,
 * clears the flag and reports success or the error text.
 */
package com.prirara.finger.gp.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.AppUpdateInfo;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a newer version of the app and downloads its package. Every callback runs on
 * the main thread.
 */
public class AppUpdateManager {

    private static final String UPDATE_PATH = "magic/checkupdate?";

    private Context context;
    private UpdateCallback callback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from a downloadUpdate call until its worker thread has finished download; it is set on
     * the caller's thread and cleared on the worker.
     */
    private boolean downloading;

    public AppUpdateManager(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** checkUpdateCompleted gets the answer: ret 0 offers an update; null when the request failed. */
    public void checkUpdate() {
        // Parameters are joined by hand, so the path constant already ends in ? and each later
        // parameter starts with &.
        final String url = UserPrefs.getServerUrl(context) + UPDATE_PATH + "platform=magic_android_v"
                + AppUtils.getVersionName(context) + "&vno=" + AppUtils.getVersionCode(context)
                + "&channel=" + AppUtils.getMetaData(context, EditorResourceManager.UMENG_CHANNEL_NAME);
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                String result = HttpClient.get(url);
                try {
                    // An empty or missing answer, or one Gson cannot parse, leaves info null,
                    // which the callback receives as a failed check.
                    if (!TextUtils.isEmpty(result)) {
                        info = new Gson().fromJson(result, AppUpdateInfo.class);
                    }
                } catch (Exception e) {
                    LogUtils.error("AppUpdateManager: bad answer " + result);
                }
                final AppUpdateInfo answer = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.checkUpdateCompleted(answer);
                    }
                });
            }
        });
    }

    /** Downloads info.url into path on its own thread; a second call while one runs is ignored. */
    public void downloadUpdate(final AppUpdateInfo info, final String path) {
        if (downloading) {
            return;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.downloadStarted(info);
                    }
                });
                // Runs on this worker thread, so the progress posts it makes are queued on the
                // main thread before downloadCompleted is posted.
                String error = download(info.url, new File(path));
                final boolean success = error == null;
                final String message = error;
                // Cleared before the completion is posted, so a callback that starts another
                // download is not ignored.
                downloading = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.downloadCompleted(success, message);
                    }
                });
            }
        }).start();
    }

    public void startDownload(AppUpdateInfo info, String path) {
        downloadUpdate(info, path);
    }

    /** null when the whole file arrived, else what went wrong; progress goes out in whole percents. */
    private String download(String link, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            // Any status outside 200 to 299 ends the download before a file is opened, e.g. 404
            // returns "HTTP 404".
            if (connection.getResponseCode() / 100 != 2) {
                return "HTTP " + connection.getResponseCode();
            }
            // Is -1 when the server sends no length; progress then stays at 0 for the whole
            // download.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // E.g. total 200000 and done 8192 give 819200 / 200000 = 4 percent; the long
                // arithmetic keeps done * 100 from overflowing for large files.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percent changes, rather than once per 8 KB read.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.downloadProgressChanged(percent);
                        }
                    });
                }
            }
            // Closed here so that write errors still become an error result; the finally block
            // closes again quietly.
            out.close();
            in.close();
            return null;
        } catch (Exception e) {
            // An exception with no message gives the text "null", so a failed download always
            // reports some error text, and success depends only on a null result.
            return String.valueOf(e.getMessage());
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Swallows close failures so that cleanup in finally cannot replace the result already chosen.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** What HomeActivity and SettingsActivity hear about a check and a download. */
    public interface UpdateCallback {
        void checkUpdateCompleted(AppUpdateInfo info);

        void downloadStarted(AppUpdateInfo info);

        void downloadCanceled();

        void downloadProgressChanged(int progress);

        void downloadCompleted(Boolean success, CharSequence errorMsg);
    }
}
