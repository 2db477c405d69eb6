// Stand-in for Xiaomi's statistics service (com.xiaomi.mistatistic.sdk): URL request recording.
// Only the switch is kept; no request is watched or uploaded.
package com.xiaomi.mistatistic.sdk;

public class URLStatsRecorder {

    private static boolean autoRecord;

    public static synchronized void enableAutoRecord() {
        autoRecord = true;
    }
}
