// Stand-in for the download library's configuration (obfuscated name kept): a small working replacement.
package com.h.a.b;

import android.content.Context;

import com.h.a.i;

/** Download settings: the folder and namer for tasks given no file, and the thread count. */
public class a_2 {
    public String dir;
    public int threads = 3;
    public i namer;

    public a_2(Context context) {
        dir = context.getCacheDir().getAbsolutePath();
    }

    public void a(String dir) {
        this.dir = dir;
    }

    public void a(int threads) {
        this.threads = threads;
    }

    public void a(i namer) {
        this.namer = namer;
    }

    /** The finished configuration. */
    public a_2 a() {
        return this;
    }
}
