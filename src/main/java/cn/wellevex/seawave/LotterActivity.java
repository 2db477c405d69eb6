/*
 * Runs a points lottery. Pressing GO charges 5 points through user_costpoints and then spins a
 * LotterPanelView. Pressing STOP, or a 10-second timer, picks a random slot into stayIndex and
 * asks the panel to stop there. When the panel reports it stopped, a worker thread credits
 * prizes[stayIndex]; wins above 5 are also reported, which reloads the winners ticker. Meanwhile a
 * loop refreshes the points and remaining-draw labels once a second until the activity is
 * destroyed, and non-VIP users get banner and floating ads.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.AutoScrollTextView;
import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.LotterPanelView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.FloatAd;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotterActivity extends BaseActivity {
    AutoScrollTextView txt_lotterlist;
    TextView txt_lotter_left, txt_points_left;
    private Button btn_action;
    private LotterPanelView lotter_panel;
    String tag = "LotterActivity";
    AsyncPlayer asyncPlayer = new AsyncPlayer("lotter");
    /**
     * Index into prizes chosen at stop time. It is written on the main thread just before
     * tryToStop and read later by the stop listener's worker thread to decide the award.
     */
    int stayIndex = 0;
    /**
     * Point value of each of the eight panel slots, so stayIndex runs from 0 to 7. Each draw costs
     * 5 points. Index 6, for example, pays 8, a net gain of 3; indexes 0 to 5 pay at most the cost
     * back.
     */
    int[] prizes = {0, 1, 2, 3, 4, 5, 8, 10};
    //广告
    IAdWorker myAdWorker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotter);
        mContext = this;

        try {
            MiStatInterface.recordCountEvent("界面", "积分抽奖");

            lotter_panel = (LotterPanelView) this.findViewById(R.id.lotter_panel);
            lotter_panel.setGameListener(new LotterPanelView.gameInterface() {
                @Override
                public void onGameStoped() {
                    // Crediting makes blocking service calls, so it runs on its own thread. Button
                    // changes go back to the UI thread through btn_action.post.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();

                            //提交积分

                            try {
                                // The award is the prize at the stopped slot; for example,
                                // stayIndex 7 gives 10 points.
                                int point = prizes[stayIndex];


                                JSONObject obj = new JSONObject();
                                obj.put("userid", StaticClass.user.userid);
                                obj.put("imei", StaticClass.imei);
                                obj.put("point", point);

                                String data = StaticClass.LoadDataByService("user_addpoints", "param", obj.toString());
                                obj = new JSONObject(data);
                                String result = obj.getString("result");

                                if (result.equalsIgnoreCase("success")) {

                                    //刷新用户信息
                                    StaticClass.autoLogin();

                                    MessageBox("抽奖完成，获得" + point + "积分");


                                    //提交抽奖消息
                                    if (point > 5) {
                                        // Only prizes above 5, that is 8 or 10, are sent to
                                        // user_addpoints_lotter. Only after that call succeeds is
                                        // the ticker reloaded, so smaller prizes never appear in
                                        // it.
                                        obj = new JSONObject();
                                        obj.put("userid", StaticClass.user.userid);
                                        obj.put("point", point);

                                        data = StaticClass.LoadDataByService("user_addpoints_lotter", "param", obj.toString());
                                        obj = new JSONObject(data);
                                        result = obj.getString("result");

                                        if (result.equalsIgnoreCase("success")) {

                                            //再次加载抽奖列表
                                            loadLotter();
                                        }
                                    }
                                } else {
                                    // A non-success reply and an exception (below) both produce
                                    // this same message.
                                    MessageBox("积分未到账，请联系管理员");
                                }
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                                MessageBox("积分未到账，请联系管理员");
                            } finally {
                                //恢复按钮
                                btn_action.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs from finally, so the button returns to GO
                                        // after every outcome. The post moves the change onto the
                                        // UI thread.
                                        btn_action.setText("GO");
                                        btn_action.setTextSize(34);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });

            btn_action = (Button) this.findViewById(R.id.btn_action);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One button both starts and stops. When the panel is idle it begins a paid
                    // draw; while the panel is spinning it stops it.
                    if (!lotter_panel.isGameRunning()) {
                        // The worker below dismisses this dialog on each of its paths: success, a
                        // non-success reply, and an exception.
                        showProgressDialog(mContext, "准备中");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();


                                try {


                                    JSONObject obj = new JSONObject();
                                    obj.put("userid", StaticClass.user.userid);
                                    obj.put("imei", StaticClass.imei);
                                    // Each draw costs a fixed 5 points, matching the points / 5
                                    // count shown in the remaining-draws label.
                                    obj.put("point", "5");

                                    String data = StaticClass.LoadDataByService("user_costpoints", "param", obj.toString());
                                    obj = new JSONObject(data);
                                    String result = obj.getString("result");

                                    if (result.equalsIgnoreCase("success")) {

                                        //扣分成功，刷新用户信息
                                        StaticClass.autoLogin();

                                        dismissProgressDialog();

                                        // The panel and button must be changed on the UI thread,
                                        // so the start is posted through the button.
                                        btn_action.post(new Runnable() {
                                            @Override
                                            public void run() {


                                                lotter_panel.startGame();
                                                btn_action.setText("STOP");
                                                btn_action.setTextSize(25);

                                                //自动在10秒种后释放
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The timer fires 10000 ms after the start. This
                                                        // check skips the automatic stop when the panel no
                                                        // longer reports itself running.
                                                        if (lotter_panel.isGameRunning()) {

                                                            // nextInt(prizes.length) returns 0 to 7, so each
                                                            // slot has a one-in-eight chance whatever the panel
                                                            // shows at that moment.
                                                            stayIndex = new Random().nextInt(prizes.length);
                                                            lotter_panel.tryToStop(stayIndex);
                                                            btn_action.setText("! ! !");
                                                        }
                                                    }
                                                }, 10000);
                                            }
                                        });
                                    } else {
                                        // The reply is parsed again to read its "reasion" key.
                                        // Only the text 积分不足 (not enough points) gets its own
                                        // message; every other failure gets the generic one.
                                        if (new JSONObject(data).optString("reasion").equalsIgnoreCase("积分不足")) {
                                            MessageBox("积分不足");
                                        } else {
                                            MessageBox("兑换失败，请联系管理员");
                                        }
                                        dismissProgressDialog();
                                    }
                                } catch (Exception ex) {
                                    Logs.addLog(tag, ex);
                                    MessageBox("兑换失败，请联系管理员");
                                    dismissProgressDialog();
                                }

                            }
                        }).start();


                    } else {
                        //游戏正在进行
                        if (lotter_panel.isGameRunning()) {
                            //随机停止的位置

                            stayIndex = new Random().nextInt(prizes.length);
                            // Same stop path as the timer. The prize depends only on this random
                            // index.
                            lotter_panel.tryToStop(stayIndex);
                            btn_action.setText("! ! !");
                        }
                    }
                }
            });

            txt_lotter_left = (TextView) this.findViewById(R.id.txt_lotter_left);
            txt_points_left = (TextView) this.findViewById(R.id.txt_points_left);

            // The third argument, true, loops the sound on the music stream until onDestroy stops
            // the player.
            asyncPlayer.play(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/2131492864"), true, AudioManager.STREAM_MUSIC);


            //显示积分数
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    // Ends with the screen.
                    while (!isDestroyed()) {
                        try {
                            // Polls once a second. The loop ends only when isDestroyed returns
                            // true, and each failed pass is just logged before the next.
                            Thread.sleep(1000);

                            //显示积分
                            if (!StaticClass.isLogin())
                                StaticClass.autoLogin();

                            // points must parse as an integer; otherwise the catch below logs it
                            // and the next pass retries. Remaining draws are points / 5 rounded
                            // down, so 23 points shows 4 draws.
                            final int points = Integer.parseInt(StaticClass.user.points);
                            final int left = points / 5;

                            // The labels belong to the UI thread, so the update is posted.
                            txt_points_left.post(new Runnable() {
                                @Override
                                public void run() {
                                    txt_points_left.setText("积分：" + points);
                                    txt_lotter_left.setText("剩余" + left + "次");
                                }
                            });
                        } catch (Exception ex) {
                            Logs.addLog(tag, ex);
                        }
                    }
                }
            }).start();

            txt_lotterlist = (AutoScrollTextView) this.findViewById(R.id.txt_lotterlist);
            // The ticker is started once here, before any list has loaded. The handler repeats
            // init and startScroll after setting the winners text.
            txt_lotterlist.init(getWindowManager());
            txt_lotterlist.startScroll();


            loadLotter();

            // The same VIP check gates both this banner and the floating ad below.
            if (!StaticClass.isVip()) {
                //横幅广告
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) this.findViewById(R.id.layout_ad));
            }


            //尝试悬浮广告
            if (!StaticClass.isVip()) {
                // The floating ad attaches to the window's decor view. Every listener callback is
                // empty, so no ad event changes anything on this screen.
                myAdWorker = AdWorkerFactory.getAdWorker(mContext, (ViewGroup) getWindow().getDecorView(), new MimoAdListener() {
                    @Override
                    public void onAdPresent() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onAdFailed(String message) {

                    }

                    @Override
                    public void onAdLoaded(int count) {

                    }

                    @Override
                    public void onStimulateSuccess() {

                    }
                }, AdType.AD_FLOAT_AD);
                myAdWorker.loadAndShow("YOUR_MIMO_FLOAT_AD_ID");
                // Places the floating ad at the left edge, centred vertically.
                FloatAd.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }


        } catch (Exception ex) {

            Logs.addLog(tag, ex);
        }
    }

    /**
     * 加载抽奖
     */
    private void loadLotter() {
        // Fetches the winners list off the main thread and hands the raw reply to handler with
        // what 0. It runs at startup and after each reported win above 5 points.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();


                try {


                    JSONObject obj = new JSONObject();

                    String data = StaticClass.LoadDataByService("user_lotterlist", "param", obj.toString());

                    obj = new JSONObject(data);
                    String result = obj.getString("result");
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

    /**
     * 数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        String dataStr = msg.getData().getString("data");

                        JSONObject obj = new JSONObject(dataStr);

                        JSONArray datas = obj.getJSONArray("datas");


                        // All entries are joined into one line. Two winners, for example, give two
                        // "--恭喜 name 抽奖获得了 n 积分--" segments back to back.
                        String lotterlist = "";

                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);

                            // Six keys are read per entry, though only username and point go into
                            // the text. A missing key throws, and the ticker keeps its previous
                            // text.
                            String userid = dataObj.getString("userid");
                            String point = dataObj.getString("point");
                            String username = dataObj.getString("username");
                            String headimg = dataObj.getString("headimg");
                            String isvip = dataObj.getString("isvip");
                            String date = dataObj.getString("date");


                            lotterlist += "--恭喜 " + username + " 抽奖获得了 " + point + " 积分--";
                        }

                        //组合成滚动条
                        txt_lotterlist.setText(lotterlist);


                        // After the new text is set, the ticker is initialised and started again,
                        // the same calls made at startup.
                        txt_lotterlist.init(getWindowManager());
                        txt_lotterlist.startScroll();
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Stops the music looped since onCreate. The ad worker exists only for non-VIP users,
            // hence the null check before releasing it.
            asyncPlayer.stop();
            asyncPlayer = null;

            if (myAdWorker != null) {
                myAdWorker.recycle();
            }


        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }


    }

}
