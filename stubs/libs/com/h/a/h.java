// Stand-in for the download library's task (obfuscated name kept): a small working replacement.
package com.h.a;

/** One download: a() the URL, b() the name, c() the link fetched (the URL if unset), e() the file. */
public class h {
    String url;
    String name;
    String link;
    String path;
    volatile long soFar;
    volatile long total;

    public void a(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }

    public void b(String name) {
        this.name = name;
    }

    public void c(String link) {
        this.link = link;
    }

    public void e(String path) {
        this.path = path;
    }

    public String e() {
        return path;
    }

    /** Bytes written so far. */
    public long f() {
        return soFar;
    }

    /** Total bytes, or -1 while unknown. */
    public long g() {
        return total;
    }
}
