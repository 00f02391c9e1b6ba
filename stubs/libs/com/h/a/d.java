// Stand-in for the download library's downloader (obfuscated name kept): a small working replacement
// that fetches a URL into a file over HttpURLConnection on a thread pool.
package com.h.a;

import android.os.Handler;
import android.os.Looper;

import com.downloader.core.DownloadListener;
import com.downloader.core.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    private static d instance;

    private final Set<String> running = new HashSet<String>();
    private com.h.a.b.a_2 config;
    private ExecutorService pool;

    public static synchronized d a() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    public synchronized void a(com.h.a.b.a_2 config) {
        this.config = config;
        pool = Executors.newFixedThreadPool(Math.max(1, config.threads));
    }

    /** The same download under the library's readable names. */
    public void addTask(DownloadTask task, DownloadListener listener) {
        a(task, listener);
    }

    /** Queues the task; one whose file is already being downloaded is dropped. */
    public void a(final h task, final a_2 listener) {
        if (task.path == null) {
            String name = config.namer != null ? config.namer.a(task) : task.url;
            task.path = new File(config.dir, String.valueOf(name.hashCode())).getAbsolutePath();
        }
        final String key = task.path;
        synchronized (running) {
            if (!running.add(key)) {
                return;
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        executor().execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.c(task);
                    }
                });
                final boolean ok = fetch(task, listener, main);
                synchronized (running) {
                    running.remove(key);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.b(task);
                        } else {
                            listener.a(task);
                        }
                    }
                });
            }
        });
    }

    private synchronized ExecutorService executor() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(3);
        }
        return pool;
    }

    /** Writes to a .tmp file first, so a failed download leaves no partial file behind. */
    private static boolean fetch(final h task, final a_2 listener, Handler main) {
        File file = new File(task.path);
        File tmp = new File(task.path + ".tmp");
        HttpURLConnection conn = null;
        task.soFar = 0;
        task.total = -1;
        try {
            conn = (HttpURLConnection) new URL(task.link != null ? task.link : task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            task.total = conn.getContentLengthLong();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[16384];
                long lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.soFar += n;
                    // progress only with a known size, at most once per percent
                    long percent = task.total > 0 ? task.soFar * 100 / task.total : -1;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        final long soFar = task.soFar;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.a(task, soFar, task.total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            file.delete();
            return tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
