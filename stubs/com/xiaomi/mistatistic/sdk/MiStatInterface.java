// Stand-in for Xiaomi's statistics service (com.xiaomi.mistatistic.sdk). Nothing is uploaded:
// events and page views are counted in memory only.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MiStatInterface {

    private static final Map<String, Integer> counts = new HashMap<String, Integer>();
    private static String appId;
    private static String channel;
    private static int uploadPolicy;
    private static long uploadInterval;
    private static boolean exceptionCatcher;
    private static String currentPage;

    public static synchronized void initialize(Context context, String appId, String appKey, String channel) {
        MiStatInterface.appId = appId;
        MiStatInterface.channel = channel;
    }

    public static synchronized void setUploadPolicy(int policy, long interval) {
        uploadPolicy = policy;
        uploadInterval = interval;
    }

    /** Only remembered: the stand-in installs no crash handler. */
    public static synchronized void enableExceptionCatcher(boolean enable) {
        exceptionCatcher = enable;
    }

    public static synchronized void recordCountEvent(String category, String key) {
        add(category + "/" + key);
    }

    public static synchronized void recordPageStart(Context context, String pageName) {
        currentPage = pageName;
        add("page/" + pageName);
    }

    public static synchronized void recordPageEnd() {
        currentPage = null;
    }

    /** Not called by the app: how often category/key was counted (page views under "page"). */
    public static synchronized int getCount(String category, String key) {
        Integer n = counts.get(category + "/" + key);
        return n == null ? 0 : n;
    }

    private static void add(String name) {
        Integer n = counts.get(name);
        counts.put(name, n == null ? 1 : n + 1);
    }
}
