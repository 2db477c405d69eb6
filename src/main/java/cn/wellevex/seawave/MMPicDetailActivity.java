/*
 * Shows the images of one picture entry as pages of a ViewPager, for the id passed in the intent
 * extra "id". onCreate hands viewList to the adapter before loadData runs. loadData sends
 * "mmpic_detail" with that id on a new thread, and handler turns the reply's "datas" array of URLs
 * into pages on the main thread. For users not marked VIP, a pop-up ad and a banner are shown, and
 * only the first two images are real; later pages show a placeholder that opens VipActivity.
 * Tapping a real image opens PhotoActivity with its URL.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.MyPagerAdapter;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚优美图详情
 */
public class MMPicDetailActivity extends BaseActivity {
    String tag = "MMPicDetailActivity";

    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * List of pages handed to the adapter in onCreate. handler only appends to it and tells the
     * adapter after each add.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra, which is null when the launching intent carries no
     * "id".
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmpicdetail);
        mContext = this;
        try {
            MiStatInterface.recordCountEvent("界面", "聚优美图详情");
            id = getIntent().getStringExtra("id");
            //viewpager
            myPagerAdapter = new MyPagerAdapter(viewList);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            viewPager.setAdapter(myPagerAdapter);
            //广告显示
            if(StaticClass.isVip()==false)
            {
                AppConnect.getInstance(mContext).showPopAd(mContext);
            }
            //执行加载
            loadData();
            if(StaticClass.isVip()==false)
            {
                LinearLayout layout_ad=(LinearLayout) findViewById(R.id.layout_ad);
                AppConnect.getInstance(mContext).showBannerAd(mContext, layout_ad);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    private void loadData() {
        showProgressDialog(mContext, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, because creating a Handler on a thread
                // without one throws.
                Looper.prepare();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The entry id from the list screen is the only request parameter.
                    jsonObject.put("id", id);
                    String data = StaticClass.LoadDataByService("mmpic_detail", "param", jsonObject.toString());
                    JSONObject jsonObject1 = new JSONObject(data);
                    String result = jsonObject1.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        Message message = new Message();
                        message.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
                // The dialog is dismissed after any answer, and after the message is queued, so
                // rows may still be added after it closes.
                dismissProgressDialog();
            }
        }).start();
    }

    /**
     * Built during activity construction on the main thread, so page views are created and added
     * on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray array = jsonObject.getJSONArray("datas");
                        for (int i = 0; i < array.length(); i++) {
                            // Each element of "datas" is read as a plain URL string, not an
                            // object. A non-string element throws, and pages added before it stay.
                            final String imgurl = array.getString(i);
                            //内容显示
                            View childView = LayoutInflater.from(mContext).inflate(R.layout.layout_mmpicdetailitem, null);
                            ImageView img_main = (ImageView) childView.findViewById(R.id.img_main);
                            // Indices 0 and 1 always load their real image. For a non-VIP user,
                            // index 2 onward gets the placeholder. With five URLs, for example,
                            // pages 0 and 1 are real and pages 2 to 4 point to VipActivity.
                            if(i>=2 && StaticClass.isVip()==false)
                            {
                                ImageLoad.Show(mContext,R.mipmap.img_onlyvip,img_main);
                                img_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, VipActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            else
                            {
                                ImageLoad.Show(mContext, imgurl, img_main);
                                img_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                        intent.putExtra("url", imgurl);
                                        startActivity(intent);
                                    }
                                });
                            }
                            //添加到列表
                            viewList.add(childView);
                            myPagerAdapter.notifyDataSetChanged();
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
