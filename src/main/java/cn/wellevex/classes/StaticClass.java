package cn.wellevex.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import cn.wellevex.seawave.Tab1Activity;
import cn.wellevex.seawave.Tab2Activity;
import cn.wellevex.seawave.Tab3Activity;
import cn.wellevex.seawave.Tab4Activity;
import cn.wellevex.seawave.VideoActivity;
import cn.wellevex.seawave.VipActivity;

import com.amap.api.location.AMapLocation;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * 全局变量与公共方法：the app's shared state (settings, the signed-in user, the location, the
 * home tabs) and the helpers every screen uses (service calls, login, storage path, network check,
 * browser, VIP prompt).
 */
public class StaticClass {
    static String tag = "StaticClass";

    /** 设置 */
    public static SettingHelper stHelper;
    /** 微信 */
    public static IWXAPI iwxapi;
    /** 远程配置 (config_get)：mm_pic, mm_img, app_lock, app_ad → "1" or "0" */
    public static Hashtable<String, String> config = new Hashtable<String, String>();
    /** 渠道 (meta-data CHANNEL) */
    public static String channel = "";
    /**
     * A context for shared code: MainActivity stores itself here; the first SettingHelper stores
     * the application context if nothing is kept yet.
     */
    public static Context mContext;
    /** 屏幕尺寸 (px) */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /** 设备号 */
    public static String imei = "";
    /** 主页四个tab */
    public static Tab1Activity tab1;
    public static Tab2Activity tab2;
    public static Tab3Activity tab3;
    public static Tab4Activity tab4;
    /** 登录用户，未登录为null */
    public static volatile User user = null;
    /** 当前定位 */
    public static AMapLocation location;
    /** 当前日期 yyyy-MM-dd */
    public static String date = "";
    /** 免费查看潮汐的日期 (yyyy-MM-dd) */
    public static List<String> listFree;
    /** 需要刷新 */
    public static boolean refresh = false;

    /** The key under which the signed-in user is saved in the settings (as JSON). */
    static final String SETTING_USER = "user";

    /**
     * 登录用户
     */
    public static class User {
        public String userid = "";
        public String username = "";
        public String usernamecn = "";
        public String headimg = "";
        public String isvip = "";
        public String vipdate = "";
        public String vipenddate = "";
        public String points = "";
        public String isadmin = "";

        /** Reads the user keys of a service answer or a saved setting; a missing key gives "". */
        static User fromJson(JSONObject jo) {
            User u = new User();
            u.userid = str(jo, "userid");
            u.username = str(jo, "username");
            u.usernamecn = str(jo, "usernamecn");
            u.headimg = str(jo, "headimg");
            u.isvip = str(jo, "isvip");
            u.vipdate = str(jo, "vipdate");
            u.vipenddate = str(jo, "vipenddate");
            u.points = str(jo, "points");
            u.isadmin = str(jo, "isadmin");
            return u;
        }

        JSONObject toJson() throws Exception {
            JSONObject jo = new JSONObject();
            jo.put("userid", userid);
            jo.put("username", username);
            jo.put("usernamecn", usernamecn);
            jo.put("headimg", headimg);
            jo.put("isvip", isvip);
            jo.put("vipdate", vipdate);
            jo.put("vipenddate", vipenddate);
            jo.put("points", points);
            jo.put("isadmin", isadmin);
            return jo;
        }

        private static String str(JSONObject jo, String key) {
            if (!jo.has(key) || jo.isNull(key)) return "";
            return jo.optString(key, "");
        }
    }

    /**
     * 调用服务：POSTs the form field param=json (UTF-8, URL-encoded) to the service address
     * (R.string.service_url) + name and returns the answer's body. Network work: call it from a
     * worker thread. When the call fails (no context, no connection, HTTP error) it answers
     * {"result":"error","reasion":"<why>"} so callers take their "not success" path.
     */
    public static String LoadDataByService(String name, String param, String json) {
        HttpURLConnection conn = null;
        try {
            String base = mContext.getString(R.string.service_url);
            if (!base.endsWith("/")) base = base + "/";

            URL url = new URL(base + name);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept-Charset", "UTF-8");

            String body = param + "=" + URLEncoder.encode(json == null ? "" : json, "UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code + " from " + name);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
            } finally {
                is.close();
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            // A failed log upload is not logged again, or each failure would start another upload.
            if (!"add_applog".equalsIgnoreCase(name)) {
                Logs.addLog(tag, ex);
            } else {
                android.util.Log.e(tag, "add_applog failed: " + ex);
            }
            try {
                JSONObject jo = new JSONObject();
                jo.put("result", "error");
                jo.put("reasion", String.valueOf(ex.getMessage()));
                return jo.toString();
            } catch (Exception e) {
                return "{\"result\":\"error\"}";
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 恢复登录：restores the user saved by the last successful autoLogin, if there is one.
     */
    public static void iniLogin() {
        try {
            String saved = stHelper.GetSetting(SETTING_USER);
            if (saved.equalsIgnoreCase("")) return;
            User u = User.fromJson(new JSONObject(saved));
            if (!u.userid.equalsIgnoreCase("")) {
                user = u;
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * 自动登录：user_login with this device's imei. On "success" the answer becomes the signed-in
     * user and is saved; returns true. Any other answer or error returns false and leaves the
     * current user as it was.
     */
    public static Boolean autoLogin() {
        try {
            if (imei == null || imei.equalsIgnoreCase("")) return false;

            JSONObject jo = new JSONObject();
            jo.put("imei", imei);
            String data = LoadDataByService("user_login", "param", jo.toString());
            JSONObject answer = new JSONObject(data);
            if (!answer.optString("result", "").equalsIgnoreCase("success")) return false;

            User u = User.fromJson(answer);
            if (u.userid.equalsIgnoreCase("")) return false;
            user = u;
            if (stHelper != null) {
                stHelper.PutSetting(SETTING_USER, u.toJson().toString());
            }
            return true;
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
            return false;
        }
    }

    /** 是否登录 */
    public static boolean isLogin() {
        User u = user;
        return u != null && u.userid != null && !u.userid.equalsIgnoreCase("");
    }

    /** 是否VIP：the signed-in user's isvip is "1". */
    public static boolean isVip() {
        User u = user;
        return u != null && "1".equals(u.isvip);
    }

    /** 是否管理员：the signed-in user's isadmin is "1". */
    public static boolean isAdmin() {
        User u = user;
        return u != null && "1".equals(u.isadmin);
    }

    /**
     * The external storage folder with a trailing "/". When it cannot be written, the app's own
     * external files folder (then its internal files folder) is used instead.
     */
    public static String getSdCardPath(Context context) {
        File dir = null;
        try {
            File ext = Environment.getExternalStorageDirectory();
            if (ext != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && (ext.canWrite() || context == null)) {
                dir = ext;
            }
            if (dir == null && context != null) {
                dir = context.getExternalFilesDir(null);
                if (dir == null) dir = context.getFilesDir();
            }
            if (dir == null) dir = ext;
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        String path = dir == null ? "/sdcard" : dir.getAbsolutePath();
        if (!path.endsWith("/")) path = path + "/";
        return path;
    }

    /** 网络是否连接 */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
            return false;
        }
    }

    /** 用系统浏览器打开 */
    public static void openWebbrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /** 播放视频 */
    public static void openVideoBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("url", url);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /** 提示开通VIP：the positive button opens VipActivity. */
    public static void showVip(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("该功能仅限VIP用户使用，是否开通VIP？");
            builder.setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(context, VipActivity.class);
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /** 图片尺寸后缀 (Upyun thumbnail, 360 px wide) appended to picture urls in lists. */
    public static String getQulity() {
        return "!/fw/360";
    }
}
