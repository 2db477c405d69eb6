/*
 * Splash screen that starts the ad, payment, WeChat and statistics SDKs, restores the stored
 * login, and, for a logged-in user, fetches a promo image in the background and hands it to the
 * handler to display. loadConfig runs at the same time and fills the shared StaticClass.config
 * switches; it may close this screen. On API 23 and up, requestPermission and the EasyPermissions
 * callbacks decide when jump starts the 4-second countdown. A denial shows a settings dialog, and
 * returning from settings re-runs the check. When the countdown finishes, MainActivity opens.
 */
package cn.wellevex.seawave;

import android.Manifest;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SettingHelper;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wanpu.pay.PayConnect;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FirstActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    String tag = "FirstActivity";
    ImageView img_ad;
    // 倒计时
    TextView txt_delay;
    /**
     * Built while the activity is constructed on the main thread, so messages from the worker
     * threads below are handled on the UI thread, where img_ad may be touched. Only what == 0 is
     * handled; its "data" bundle entry is the raw JSON response, and a missing "imgurl" key throws
     * and is logged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    JSONObject jo = new JSONObject(data);
                    String imgurl = jo.getString("imgurl");

                    if (!StaticClass.stHelper.GetSetting("imgurl").equalsIgnoreCase("")) {
                        ImageLoad.Show(mContext, StaticClass.stHelper.GetSetting("imgurl"), img_ad);
                    }

                    StaticClass.stHelper.PutSetting("imgurl", imgurl);
                    ImageLoad.Show(mContext, imgurl, img_ad);
                }
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        mContext = this;
        // Must come before anything reads settings, including the handler and the StaticClass
        // login helpers called further down.
        StaticClass.stHelper = new SettingHelper(mContext);

        try {
            txt_delay = (TextView) findViewById(R.id.txt_delay);

            // 全局变量
            Logs.mContext = mContext;
            // Set before the SDK calls below, so that any exception logged through Logs.addLog
            // from here on has a context.
            Logs.isFileLog = true;

            // 获取控件
            img_ad = (ImageView) findViewById(R.id.img_ad);

            // 初始化积分广告
            AppConnect.getInstance(mContext);
            // 万普支付
            PayConnect.getInstance(mContext);
            // 小米广告
            MimoSdk.init(mContext, "YOUR_MI_APP_ID", "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                @Override
                public void onSdkInitSuccess() {

                }

                @Override
                public void onSdkInitFailed() {

                }
            });
            // 微信
            StaticClass.iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
            StaticClass.iwxapi.registerApp("YOUR_WX_APP_ID");

            // 小米统计
            MiStatInterface.initialize(mContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", "default");
            MiStatInterface.setUploadPolicy(0, 0L);
            MiStatInterface.enableExceptionCatcher(true);
            // 开始自动统计URL请求
            URLStatsRecorder.enableAutoRecord();
            MiStatInterface.recordCountEvent("界面", "首页");

            // 登录用户
            StaticClass.iniLogin();

            // Three cases. A logged-in VIP requests the "splash" service and a logged-in non-VIP
            // requests "ad"; both send the same message shape. A user who is not logged in fetches
            // nothing, so img_ad keeps whatever the layout gives it.
            if (StaticClass.isLogin() && StaticClass.isVip()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();

                        try {
                            JSONObject jo = new JSONObject();

                            String data = StaticClass.LoadDataByService("splash", "param", jo.toString());
                            jo = new JSONObject(data);
                            String result = jo.getString("result");

                            // Any result other than "success" sends no message and the image is
                            // left unchanged. A malformed response throws inside the try and is
                            // only logged.
                            if (result.equalsIgnoreCase("success")) {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("data", data);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            Logs.addLog(tag, ex);
                        }
                    }
                }).start();
            } else if (StaticClass.isLogin() && !StaticClass.isVip()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();

                        try {
                            JSONObject jo = new JSONObject();

                            String data = StaticClass.LoadDataByService("ad", "param", jo.toString());
                            jo = new JSONObject(data);
                            String result = jo.getString("result");

                            if (result.equalsIgnoreCase("success")) {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("data", data);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            Logs.addLog(tag, ex);
                        }
                    }
                }).start();
            }

            // Runs alongside the countdown; its finish() ends the countdown too (onDestroy cancels it).
            loadConfig();

            try {
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                // A missing meta-data bundle or a missing CHANNEL key throws a
                // NullPointerException here, and the catch falls back to an empty channel.
                StaticClass.channel = appInfo.metaData.get("CHANNEL").toString();
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
                StaticClass.channel = "";
            }

            // Below API 23, permissions are granted at install, so the countdown starts at once
            // without a runtime request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission();
            } else {
                jump();
            }

        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * Sets defaults first: each of the four names maps to "1", so readers of StaticClass.config
     * find every key even if the request fails. It then asks the "config_get" service for those
     * names and, on success, replaces the map with the server's entries. A non-admin user whose
     * app_lock is not "1" has this screen closed.
     */
    private void loadConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] datas = {"mm_pic", "mm_img", "app_lock", "app_ad"};
                    String str = "";
                    StaticClass.config = new Hashtable<String, String>();
                    // Builds the comma-joined request list. When i is 0, str becomes "mm_pic";
                    // when i is 1, it becomes "mm_pic,mm_img"; it ends as
                    // "mm_pic,mm_img,app_lock,app_ad".
                    for (int i = 0; i < datas.length; i++) {
                        if (i == 0) str = datas[i];
                        else str = str + "," + datas[i];

                        StaticClass.config.put(datas[i], "1");
                    }

                    JSONObject jo = new JSONObject();
                    jo.put("data", str);
                    String data = StaticClass.LoadDataByService("config_get", "param", jo.toString());
                    jo = new JSONObject(data);
                    String result = jo.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        StaticClass.config = new Hashtable<String, String>();

                        JSONArray ja = new JSONObject(data).getJSONArray("datas");
                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);
                            StaticClass.config.put(jo.getString("name"), jo.getString("value"));
                        }

                        // Admins are never closed here. For everyone else, any app_lock value
                        // other than "1" (compared case-insensitively) calls finish.
                        if (!StaticClass.isAdmin() && !StaticClass.config.get("app_lock").equalsIgnoreCase("1")) {
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }).start();
    }

    /**
     * Stays null until jump runs, which is why onDestroy checks it before cancelling.
     */
    MyCountDownTimer myCountDownTimer;

    /**
     * 4000 ms in total with a 1000 ms interval, so onTick updates the label about once a second
     * and onFinish opens MainActivity. Each call replaces the field with a new timer.
     */
    private void jump() {
        try {
            // 计时4秒
            myCountDownTimer = new MyCountDownTimer(4000, 1000);
            myCountDownTimer.start();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * One code serves both the EasyPermissions request and the startActivityForResult call to the
     * settings page. The checks in onPermissionsGranted and onActivityResult rely on that.
     */
    public int permissionCode = 0x1;

    /**
     * 请求权限
     */
    public void requestPermission() {
        try {
            String[] perms = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            // hasPermissions is true only when all six are held. Otherwise the request shows the
            // rationale text and the outcome arrives through onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(this, perms)) {
                // 已经授权完成
                jump();
            } else {
                // 没有授权，请求权限
                EasyPermissions.requestPermissions(this, "应用需要进行权限授权", permissionCode, perms);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Hands the system result to EasyPermissions, which calls back into
            // onPermissionsGranted or onPermissionsDenied on this activity.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, FirstActivity.this);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The countdown starts whenever the request code matches; the list of granted permissions
        // is not checked.
        if (requestCode == permissionCode) {
            // 成功执行请求
            jump();
        }
    }

    /**
     * Created lazily by the first denial and dismissed in onDestroy. Being non-null is what blocks
     * a second dialog.
     */
    AlertDialog dialog = null;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog is built and shown only on the first denial. Later denials do nothing because
        // dialog is no longer null; only a grant (or the return from settings) starts the countdown.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("当前应用缺少权限,请去设置界面打开\n打开之后按两次返回键可回到该应用");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens this app's own details page in system settings; the return
                        // comes to onActivityResult. "Cancel" only closes the dialog.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, permissionCode);
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page: permissions granted there start the countdown.
        if (requestCode == permissionCode) {
            requestPermission();
        }
    }

    /**
     * Inner class, so it uses the activity's mContext, tag and txt_delay directly.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {
                // This activity is not finished here, so it stays on the back stack under
                // MainActivity unless loadConfig or the system closes it.
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Rounded up, so a tick a few ms late (3985 ms left) still shows "4s".
                txt_delay.setText((millisUntilFinished + 999) / 1000 + "s");
            } catch (Exception ex) {
                Logs.addLog(tag, ex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Dismissed here so a dialog still showing does not outlive its window when the
            // activity is destroyed; the countdown ends with the screen too.
            if (dialog != null) dialog.dismiss();
            if (myCountDownTimer != null) myCountDownTimer.cancel();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }
}
