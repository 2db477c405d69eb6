// Stand-in for Xiaomi's statistics service (com.xiaomi.mistatistic.sdk). Nothing is uploaded:
// events and page views are counted in memory only.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MiStatInterface {

    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    /** The stand-in installs no crash handler. */
    public static void enableExceptionCatcher(boolean enable) {
    }

    public static synchronized void recordCountEvent(String category, String key) {
        add(category + "/" + key);
    }

    public static synchronized void recordPageStart(Context context, String pageName) {
        add("page/" + pageName);
    }

    public static void recordPageEnd() {
    }

    private static void add(String name) {
        Integer n = counts.get(name);
        counts.put(name, n == null ? 1 : n + 1);
    }
}
