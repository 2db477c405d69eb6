/*
 * Feedback form. The entered text and the current user id are sent to add_question on a worker
 * thread. On success it dismisses the dialog, shows a long message and closes. A non-success
 * result shows a failure message and leaves the form open. A second control opens a group-join
 * link through an Intent, and a banner ad is shown when StaticClass.isVip is false.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;

public class QuestionActivity extends BaseActivity {
    String tag = "QuestionActivity";
    EditText edt_content;
    Button btn_submit;
    TextView btn_qun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_question);
        iniNav(1, 1, 1, "反馈意见");

        try {
            MiStatInterface.recordCountEvent("界面", "用户反馈");
            edt_content = (EditText) findViewById(R.id.edt_content);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String content = edt_content.getText().toString();
                    // Only an exactly empty string is refused. The text is not trimmed, so content
                    // made only of spaces is submitted.
                    if (content.equalsIgnoreCase("")) {
                        MessageBox("不能为空");
                    } else {
                        showProgressDialog(mContext, "提交反馈");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Prepares a Looper on this worker thread so any Handler created
                                // on it does not throw. The loop is never run.
                                Looper.prepare();
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("content", content);
                                    // Reads StaticClass.user.userid, so a user must be set;
                                    // otherwise the exception is logged and the dialog closed.
                                    json.put("userid", StaticClass.user.userid);
                                    String data = StaticClass.LoadDataByService("add_question", "param",
                                            json.toString());
                                    JSONObject jo = new JSONObject(data);
                                    String result = jo.getString("result");
                                    if (result.equalsIgnoreCase("success")) {
                                        // On success the dialog is dismissed first, then the
                                        // message is shown and the screen closes. On failure the
                                        // message comes first and the dialog is dismissed after,
                                        // with the form kept open for another try.
                                        dismissProgressDialog();
                                        MessageBoxLong("提交成功");
                                        finish();
                                    } else {
                                        MessageBox("提交失败");
                                        dismissProgressDialog();
                                    }
                                } catch (Exception e) {
                                    Logs.addLog(tag, e);
                                    // An exception while building, sending or parsing closes the
                                    // dialog without any message to the user.
                                    dismissProgressDialog();
                                }
                            }
                        }).start();
                    }
                }
            });

            btn_qun = (TextView) findViewById(R.id.btn_qun);
            btn_qun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the QQ group join page in the QQ app
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
                    // startActivity throws when no installed app handles this scheme. The
                    // exception is caught and logged, so the tap then has no visible effect.
                    try {
                        startActivity(intent);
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
