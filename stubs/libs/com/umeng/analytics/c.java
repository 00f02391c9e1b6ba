/*
 * Stand-in for the analytics SDK's obfuscated session class "c": b(context) marks a page resumed
 * and a(context) marks it paused. Nothing is sent; it only counts the pages now resumed.
 */
package com.umeng.analytics;

import android.content.Context;

public class c {
    private static int resumed;

    public static synchronized void b(Context context) {
        resumed++;
    }

    public static synchronized void a(Context context) {
        if (resumed > 0) {
            resumed--;
        }
    }
}
