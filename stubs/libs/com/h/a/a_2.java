// Stand-in for the download library's listener (obfuscated name kept): a small working replacement.
package com.h.a;

/** Download callbacks, all on the main thread: c start, a(t, n, total) progress, b done, a(t) failed. */
public class a_2 {
    public void c(h task) {
    }

    public void a(h task, long soFarBytes, long totalBytes) {
    }

    public void b(h task) {
    }

    public void a(h task) {
    }
}
