package cn.wellevex.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置存储：the app's SharedPreferences. The first helper made also gives StaticClass a context
 * (the application context) when none is kept yet, so service calls made before MainActivity
 * (the splash screen's config and image requests) can read the service address.
 */
public class SettingHelper {
    static String tag = "SettingHelper";
    public static final String PREFS_NAME = "seawave_settings";
    SharedPreferences sp;

    public SettingHelper(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) appContext = context;
        sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (StaticClass.mContext == null) {
            StaticClass.mContext = appContext;
        }
    }

    /**
     * Returns "" when the key was never stored (or on any error).
     */
    public String GetSetting(String key) {
        try {
            String value = sp.getString(key, "");
            return value == null ? "" : value;
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
            return "";
        }
    }

    public void PutSetting(String key, String value) {
        try {
            // commit writes at once, so a value stored on a worker thread is there for the next
            // read.
            sp.edit().putString(key, value).commit();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }
}
