/*
 * Lets the user change their nickname. The trimmed input is refused if it contains 管理 and
 * StaticClass.isAdmin is false, or if it has two characters or fewer. Otherwise a worker thread
 * sends the name and the current user id to user_change_username. On success it shows a message,
 * calls StaticClass.autoLogin, sets StaticClass.refresh and closes the screen. Any other result,
 * or an exception, only dismisses the progress dialog.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;

public class NickNameActivity extends BaseActivity {
    String tag = "NickNameActivity";
    EditText edt_nickname;
    Button btn_change_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        mContext = this;

        iniNav(1, 1, 1, "更改昵称");

        try {
            MiStatInterface.recordCountEvent("界面", "更改昵称");
            edt_nickname = (EditText) findViewById(R.id.edt_nickname);
            btn_change_nickname = (Button) findViewById(R.id.btn_change_nickname);
            btn_change_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final String nickname = edt_nickname.getText().toString().trim();
                        // This check runs before the length check, so a non-admin name containing
                        // 管理 gets only the invalid-name message, whatever its length.
                        if (nickname.contains("管理")) {
                            if (!StaticClass.isAdmin()) {
                                MessageBox("昵称不合法");
                                return;
                            }
                        }
                        // The length is counted after trim. "abc" (3) passes, while "ab" (2) or "
                        // ab  " (trimmed to 2) is refused.
                        if (nickname.length() <= 2) {
                            MessageBox("昵称长度大于2位");
                        } else {
                            showProgressDialog(mContext, "修改昵称");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives the worker thread a Looper so code that builds a
                                    // Handler on it does not throw. The loop itself is never
                                    // started here.
                                    Looper.prepare();
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("username", nickname);
                                        // Requires StaticClass.user to be set; a null user throws
                                        // here, is logged and closes the dialog.
                                        json.put("userid", StaticClass.user.userid);
                                        String data = StaticClass.LoadDataByService("user_change_username", "param",
                                                json.toString());
                                        JSONObject jo = new JSONObject(data);
                                        String result = jo.getString("result");
                                        if (result.equalsIgnoreCase("success")) {
                                            MessageBox("修改成功");
                                            StaticClass.autoLogin();

                                            dismissProgressDialog();
                                            // The shared refresh flag is set before finish, so
                                            // code that reads StaticClass.refresh after this
                                            // screen closes sees it set.
                                            StaticClass.refresh = true;
                                            finish();
                                        } else {
                                            // A non-success result tells the user nothing; only
                                            // the dialog closes.
                                            dismissProgressDialog();
                                        }
                                    } catch (Exception e) {
                                        Logs.addLog(tag, e);
                                        dismissProgressDialog();
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });

            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }
}
