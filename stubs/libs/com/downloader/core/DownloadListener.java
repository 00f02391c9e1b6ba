// Stand-in for the download library's listener under its readable names: the callbacks of
// com.h.a.a_2, on the main thread.
package com.downloader.core;

import com.h.a.a_2;
import com.h.a.h;

public class DownloadListener extends a_2 {
    public void onStart(DownloadTask task) {
    }

    public void onProgress(DownloadTask task, long downloadSize, long totalSize) {
    }

    public void onComplete(DownloadTask task) {
    }

    /** Called when the download stops without a file: a failure or a refused request. */
    public void onStop(DownloadTask task) {
    }

    @Override
    public final void c(h task) {
        onStart((DownloadTask) task);
    }

    @Override
    public final void a(h task, long soFarBytes, long totalBytes) {
        onProgress((DownloadTask) task, soFarBytes, totalBytes);
    }

    @Override
    public final void b(h task) {
        onComplete((DownloadTask) task);
    }

    @Override
    public final void a(h task) {
        onStop((DownloadTask) task);
    }
}
