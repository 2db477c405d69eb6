/*
 * Shows the VIP plan and the signed-in user's state, and runs the purchase. A tap on the buy
 * button calls buy, which hands an order to the payment SDK. Its callback calls addVip only on a
 * paid answer. addVip posts uset_addvip on a worker thread, reloads the user through
 * StaticClass.autoLogin, sets StaticClass.refresh, and then redraws the state line on the main
 * thread. showState reads the login state shared in StaticClass, so it shows whatever user
 * StaticClass holds at that moment.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;

/**
 * The VIP offer: one plan of VIP_DAYS days for VIP_PRICE yuan, bought through PayConnect. Only a
 * paid answer (PayConnect.PAY_SUCCESS) sends uset_addvip and refreshes the user.
 */
public class VipActivity extends BaseActivity {
    String tag = "VipActivity";
    static final String VIP_DAYS = "30";
    static final float VIP_PRICE = 10.0f;
    static final String VIP_GOODS = "Seawave VIP 30天";

    TextView txt_vip_state, txt_vip_intro, txt_vip_price;
    Button btn_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        mContext = this;
        iniNav(1, 1, 1, "开通VIP");

        try {
            MiStatInterface.recordCountEvent("界面", "VIP");
            txt_vip_state = (TextView) findViewById(R.id.txt_vip_state);
            txt_vip_intro = (TextView) findViewById(R.id.txt_vip_intro);
            txt_vip_price = (TextView) findViewById(R.id.txt_vip_price);
            btn_buy = (Button) findViewById(R.id.btn_buy);

            txt_vip_intro.setText("VIP会员特权:\n"
                    + "1. 查看任意日期的潮汐表和完整潮汐曲线\n"
                    + "2. 查看其他港口的潮汐\n"
                    + "3. 查看全部美图\n"
                    + "4. 更改头像和昵称\n"
                    + "5. 去除广告");
            // With VIP_PRICE 10.0f, the "%.2f" format gives "10.00", so the line reads "30天 /
            // 10.00元".
            txt_vip_price.setText(VIP_DAYS + "天 / " + String.format("%.2f", VIP_PRICE) + "元");
            showState();

            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy();
                }
            });

            // The banner ad is shown only to users who are not VIP at the moment the screen opens.
            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            // Any failure during setup is logged, and the screen stays as far as setup got.
            Logs.addLog(tag, e);
        }
    }

    /** Current state of the signed-in user, as the Me tab shows it. */
    void showState() {
        try {
            if (!StaticClass.isLogin()) {
                txt_vip_state.setText("未登录");
            } else if (StaticClass.isVip()) {
                txt_vip_state.setText("VIP用户 [" + StaticClass.user.vipdate + "]");
            } else {
                txt_vip_state.setText("普通用户");
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * Refuses a signed-out user with a message; otherwise starts a payment for VIP_PRICE under a
     * new order id.
     */
    void buy() {
        try {
            if (!StaticClass.isLogin()) {
                MessageBox("未登录");
                return;
            }
            // Read before the asynchronous payment starts, so the callback credits the user who
            // paid even if StaticClass.user changes meanwhile.
            final String userid = StaticClass.user.userid;
            // The millisecond clock keeps each of a user's order ids distinct; for example, userid
            // 10001 at 123456 ms gives "10001_123456".
            String orderId = userid + "_" + System.currentTimeMillis();
            PayConnect.getInstance(mContext).pay(mContext, orderId, userid, VIP_PRICE, VIP_GOODS, new PayResultListener() {
                @Override
                public void onPayFinish(String orderId, int resultCode, String resultString) {
                    // Any result code other than PAY_SUCCESS only shows a message and adds no
                    // days.
                    if (resultCode == PayConnect.PAY_SUCCESS) {
                        addVip(userid);
                    } else {
                        MessageBox("支付未完成");
                    }
                }
            });
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /** Called only after a paid answer: adds the days on the service and reloads the user. */
    void addVip(final String userid) {
        showProgressDialog(mContext, "开通VIP");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, so code run here that needs a Looper on its
                // own thread can do so.
                Looper.prepare();
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", userid);
                    param.put("imei", StaticClass.imei);
                    param.put("days", VIP_DAYS);
                    // days is sent as the string VIP_DAYS. The answer is parsed as JSON, and an
                    // answer that is not JSON falls into the catch below.
                    String rs = StaticClass.LoadDataByService("uset_addvip", "param", param.toString());
                    JSONObject result = new JSONObject(rs);
                    // Only a "result" of "success", in any letter case, counts. Anything else, and
                    // any exception, shows the same contact-support message.
                    if (result.getString("result").equalsIgnoreCase("success")) {
                        // Reloads the user so StaticClass holds the new VIP date. The refresh flag
                        // marks the data as changed for other screens.
                        StaticClass.autoLogin();
                        StaticClass.refresh = true;
                        MessageBox("开通成功");
                    } else {
                        MessageBox("开通失败,请联系客服");
                    }
                } catch (Exception e) {
                    MessageBox("开通失败,请联系客服");
                    Logs.addLog(tag, e);
                }
                // Runs after both outcomes, so the progress dialog is dismissed whether or not the
                // call succeeded.
                dismissProgressDialog();
                // Views may only be touched on the main thread, so the redraw is posted there
                // rather than called from the worker.
                txt_vip_state.post(new Runnable() {
                    @Override
                    public void run() {
                        showState();
                    }
                });
            }
        }).start();
    }
}
