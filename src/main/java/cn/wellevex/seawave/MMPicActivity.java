/*
 * Shows a list of picture entries from the service call "mmpic_list". Each entry becomes one
 * inflated row with a type-prefixed title and an image, and tapping the row opens
 * MMPicDetailActivity with the entry's id. A pull gesture and reaching the bottom of the scroll
 * view both set type and then call loadData. loadData picks the indicator from type, runs the
 * request on a new thread and passes the raw reply to handler, which parses it and builds the rows
 * on the main thread. Every load sends the same request, whose parameter is an empty JSON object.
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
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.MMPicItem;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.baoyz.widget.PullRefreshLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚优美图
 */
public class MMPicActivity extends BaseActivity {
    /**
     * Spinner that startRefreshing and stopRefreshing toggle. It is found in onCreate before the
     * first loadData, which uses it for refresh mode.
     */
    public PullRefreshLayout layout;
    /**
     * Column that gets one row per received entry. Rows are only ever added here, never removed or
     * matched against existing ones, so each load adds every row it receives.
     */
    LinearLayout layout_mmpic;
    SmartScrollView scroll;

    String tag = "MMPicActivity";
    /**
     * type decides where loaded rows go: 0 means refresh, with rows prepended and the pull spinner
     * used; 1 means load more, with rows appended and a dialog used. loadData reads the field as
     * the load starts, and its background thread and the handler keep that value.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmpic);
        mContext = this;
        try {
            MiStatInterface.recordCountEvent("界面", "聚优美图");
            //下拉刷新
            layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            // listen refresh event
            layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //刷新
                    type = 0;
                    // The request carries no page or position, so a refresh and a load-more send
                    // identical parameters and differ only in how the reply is placed.
                    loadData();
                }
            });
            layout_mmpic = (LinearLayout) findViewById(R.id.layout_mmpic);
            scroll = (SmartScrollView) findViewById(R.id.scroll);
            scroll.setOnScrollListener(new SmartScrollView.OnScrollListener() {
                @Override
                public void onScrollTop() {
                }

                @Override
                public void onScrollCenter() {
                }

                @Override
                public void onScrollBottom() {
                    //在底部上拉加载
                    type = 1;
                    // Nothing stops a second bottom event while a load is still running. Each call
                    // starts its own thread and posts its own rows.
                    loadData();
                }
            });
            //加载最新
            type = 0;
            // The first load at start runs in refresh mode, with the pull spinner.
            loadData();
            //广告
            if (StaticClass.isVip() == false) {
                // The banner is added only when StaticClass.isVip reports the user as not VIP.
                LinearLayout layout_ad = (LinearLayout) findViewById(R.id.layout_ad);
                AppConnect.getInstance(mContext).showBannerAd(mContext, layout_ad);
            }
        } catch (Exception ex) {
            // An exception at any step above skips the remaining steps, such as the banner, and
            // the activity stays open.
            Logs.addLog(tag, ex);
        }
    }

    //刷新中和进度条
    private void loadData() {
        final int loadType = type;
        if (type == 0) {
            startRefreshing();
        } else if (type == 1) {
            showProgressDialog(mContext, "加载中");
        }
        // The service call runs off the main thread. Only handler, which runs on the main thread,
        // touches the row views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, because creating a Handler on a thread
                // without one throws. The loop itself is never run here.
                Looper.prepare();
                try {
                    JSONObject jsonObject = new JSONObject();
                    String data = StaticClass.LoadDataByService("mmpic_list", "param", jsonObject.toString());
                    // A reply that is not JSON, or that has no "result" key, throws here and is
                    // only logged, so no message is posted.
                    JSONObject jsonObject1 = new JSONObject(data);
                    String result = jsonObject1.getString("result");
                    // Only a result of "success", compared ignoring case, posts data; any other
                    // result posts nothing.
                    if (result.equalsIgnoreCase("success")) {
                        Message message = new Message();
                        message.what = 0;
                        // arg1 carries the snapshot of type to the handler, which uses it to place
                        // the rows.
                        message.arg1 = loadType;
                        Bundle bundle = new Bundle();
                        // The whole raw reply is passed along, and the handler parses it a second
                        // time to read "datas".
                        bundle.putString("data", data);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
                // The indicator is cleared after any answer, a failed one too.
                if (loadType == 0) {
                    stopRefreshing();
                } else if (loadType == 1) {
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so this
     * Handler binds to the main Looper and handleMessage runs there.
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
                        // Each entry must have the keys id, type, title and imgurl. A missing key
                        // throws, which ends the loop, and rows added before it stay in the list.
                        for (int i = 0; i < array.length(); i++) {
                            final MMPicItem item = new MMPicItem();
                            item.id = array.getJSONObject(i).getString("id");
                            item.type = array.getJSONObject(i).getString("type");
                            item.title = array.getJSONObject(i).getString("title");
                            item.imgurl = array.getJSONObject(i).getString("imgurl");
                            //内容显示
                            View childView = LayoutInflater.from(mContext).inflate(R.layout.layout_mmpicitem, null);
                            TextView txt_title = (TextView) childView.findViewById(R.id.txt_title);
                            // For example, type "A" and title "Sea" show as "[A]Sea".
                            txt_title.setText("[" + item.type + "]" + item.title);
                            ImageView img_main = (ImageView) childView.findViewById(R.id.img_main);
                            ImageLoad.Show(mContext, item.imgurl, img_main);
                            // item is a new final object per loop pass, so each row's listener
                            // opens the detail screen with its own id.
                            childView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, MMPicDetailActivity.class);
                                    intent.putExtra("id", item.id);
                                    startActivity(intent);
                                }
                            });
                            //添加到列表
                            if (msg.arg1 == 0) {
                                // Inserting each row at index 0 reverses the reply's order:
                                // entries a, b, c end up at the top as c, b, a. Load-more appends
                                // them in reply order.
                                layout_mmpic.addView(childView, 0); //加在前面
                            } else if (msg.arg1 == 1) {
                                layout_mmpic.addView(childView); //加在后面
                            }
                        }
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //开始刷新
    public void startRefreshing() {
        // Posted to the view, so a worker thread can call this. The runnable runs on the main
        // thread, which is where the spinner state is changed.
        layout.post(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.setRefreshing(true);
                }
            }
        });
    }

    //停止刷新
    public void stopRefreshing() {
        layout.post(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.setRefreshing(false);
                }
            }
        });
    }
}
