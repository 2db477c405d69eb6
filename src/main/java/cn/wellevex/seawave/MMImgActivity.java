/*
 * Shows a daily picture feed. One service call fetches a JSON array of image URLs, and the handler
 * inflates one item view per URL into layout_main, in array order. Non-VIP users see the first
 * image, and every later item shows a VIP placeholder that opens VipActivity; a real image opens
 * PhotoActivity with its URL. Non-VIP users also get pop-up and banner ads, and reaching the
 * bottom of the scroll view shows a fixed notice that there are 10 pictures.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMImgActivity extends BaseActivity {
    String tag = "MMImgActivity";
    LinearLayout layout_main;
    SmartScrollView scroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmimg);
        mContext = this;

        try {
            MiStatInterface.recordCountEvent("界面", "每日画报");

            scroll = (SmartScrollView) this.findViewById(R.id.scroll);
            scroll.setOnScrollListener(new SmartScrollView.OnScrollListener() {
                @Override
                public void onScrollTop() {

                }

                @Override
                public void onScrollBottom() {
                    // The notice text is fixed and does not depend on how many images actually
                    // loaded.
                    MessageBox("每日画报只有10张");
                }

                @Override
                public void onScrollCenter() {

                }
            });


            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showPopAd(mContext);
            }


            layout_main = (LinearLayout) this.findViewById(R.id.layout_main);

            // Called after layout_main is found, because the handler adds item views to it.
            loadData();

            if (!StaticClass.isVip()) {
                //横幅广告
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) this.findViewById(R.id.layout_ad));
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The worker dismisses this dialog after its try/catch, so it closes on success and on
        // failure alike.
        showProgressDialog(mContext, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();


                try {

                    JSONObject obj = new JSONObject();

                    // The request sends an empty JSON object as its parameter.
                    String data = StaticClass.LoadDataByService("jiandan", "param", obj.toString());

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
                dismissProgressDialog();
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


                        for (int i = 0; i < datas.length(); i++) {
                            // Each array element is read as a plain URL string, not an object. It
                            // is final so each click listener captures its own item's URL.
                            final String url = datas.getString(i);

                            //加载到界面

                            final View v = LayoutInflater.from(mContext).inflate(R.layout.layout_mmimgitem, null);
                            ImageView img_main = (ImageView) v.findViewById(R.id.img_main);

                            // Index 0 always shows the real image; from index 1 on, non-VIP users
                            // get the placeholder. With 10 URLs, for example, a non-VIP user sees
                            // 1 image and 9 placeholders.
                            if (i > 0 && !StaticClass.isVip()) {
                                //显示非会员界面
                                ImageLoad.Show(mContext, R.mipmap.img_onlyvip, img_main);
                                img_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MessageBox("非VIP只能查看一张");
                                        Intent i = new Intent(mContext, VipActivity.class);
                                        startActivity(i);
                                    }
                                });
                            } else {
                                ImageLoad.Show(mContext, url, img_main);
                                img_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(mContext, PhotoActivity.class);
                                        i.putExtra("url", url);
                                        startActivity(i);
                                    }
                                });
                            }


                            // Views are appended, never replaced, so a second successful load
                            // would add a second set of items below the first.
                            layout_main.addView(v);
                        }
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

}
