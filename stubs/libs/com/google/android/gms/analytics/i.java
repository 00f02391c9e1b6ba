/*
 * Stand-in for the analytics SDK's obfuscated tracker class "i" and its hit builders (b: event,
 * f: screen view), with only the members the app calls. It sends nothing anywhere: hits are kept
 * in memory only.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Sends a hit built by one of the builders; the current screen name is added to it. */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        hits.add(copy);
    }

    /** Sets the screen name for the hits that follow. */
    public synchronized void b(String name) {
        screenName = name;
    }

    /** Event hit builder: a(category), b(action), c(label), then a() builds the hit. */
    public static class b {
        private final Map<String, String> map = new HashMap<String, String>();

        public b() {
            map.put("&t", "event");
        }

        public b a(String category) {
            map.put("&ec", category);
            return this;
        }

        public b b(String action) {
            map.put("&ea", action);
            return this;
        }

        public b c(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(map);
        }
    }

    /** Screen view hit builder. */
    public static class f {
        public Map<String, String> a() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&t", "screenview");
            return map;
        }
    }
}
