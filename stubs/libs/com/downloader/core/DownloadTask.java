// Stand-in for the download library's task under its readable names: the same task as com.h.a.h.
package com.downloader.core;

import com.h.a.h;

public class DownloadTask extends h {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        b(name);
    }

    public void setUrl(String url) {
        a(url);
    }

    public void setSavePath(String path) {
        e(path);
    }

    public String getSavePath() {
        return e();
    }

    public long getDownloadedSize() {
        return f();
    }

    public long getTotalSize() {
        return g();
    }
}
