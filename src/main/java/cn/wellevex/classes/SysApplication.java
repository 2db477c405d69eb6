package cn.wellevex.classes;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity adds each one in onCreate); exit finishes them all.
 */
public class SysApplication {
    static String tag = "SysApplication";
    private static SysApplication instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityList.contains(activity)) activityList.add(activity);
    }

    /**
     * Finishes every kept activity and empties the list. The process itself is left running.
     */
    public void exit() {
        List<Activity> list;
        synchronized (this) {
            list = new ArrayList<Activity>(activityList);
            activityList.clear();
        }
        for (Activity activity : list) {
            try {
                if (activity != null && !activity.isFinishing()) activity.finish();
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }
    }
}
