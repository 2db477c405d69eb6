/*
 * Lists news items fetched from the news_list service, with pull-to-refresh and a further load
 * when the scroll view reaches the bottom. loadData takes a snapshot of type and shows the spinner
 * or a progress dialog. It then fetches on a worker thread and, on a success result, passes the
 * raw JSON to the handler with the load type in arg1. The handler parses the datas array into
 * NewsItem objects on the main thread. It prepends them for a refresh, appends them for a bottom
 * load, and then notifies the adapter. Tapping a row opens WebActivity with that item's url.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.NewsAdapter;
import cn.wellevex.classes.NewsItem;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.WrapContentListView;
import cn.waps.AppConnect;

import com.baoyz.widget.PullRefreshLayout;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
    String tag = "NewsActivity";
    WrapContentListView list_news;
    SmartScrollView scroll;
    /**
     * Backing list shared by the adapter, the item click listener and the handler. Only the
     * handler changes it, and it runs on the main thread.
     */
    List<NewsItem> listData = new ArrayList<NewsItem>();
    NewsAdapter adapter = null;
    public PullRefreshLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mContext = this;

        try {
            MiStatInterface.recordCountEvent("界面", "新闻");
            layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // Type 0 selects a refresh, and it must be set before loadData because
                        // loadData reads it once as it starts.
                        type = 0;
                        loadData();
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            list_news = (WrapContentListView) findViewById(R.id.list_news);
            list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position can index listData directly because the adapter was built over
                        // this same list.
                        NewsItem item = listData.get(position);
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", item.url);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            // The adapter must exist before the first loadData below, since the handler calls
            // notifyDataSetChanged on it.
            adapter = new NewsAdapter(mContext, listData);
            list_news.setAdapter(adapter);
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
                    // loadData reads type as it starts; its worker and the handler keep that value.
                    type = 1;
                    loadData();
                }

            });
            type = 0;
            loadData();

            if (!StaticClass.isVip()) {
                // The banner is filled into layout_ad only when StaticClass.isVip is false.
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * 0 means a refresh: spinner shown and new items prepended. 1 means a bottom load: progress
     * dialog shown and items appended. Any other value starts no indicator, and the handler adds
     * nothing.
     */
    int type = 0;

    private void loadData() {
        try {
            // Kept for this load, so a bottom load started during a refresh changes neither.
            final int loadType = type;
            if (type == 0) {
                startRefreshing();
            } else if (type == 1) {
                showProgressDialog(mContext, "加载中");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        JSONObject json = new JSONObject();
                        // The request parameter is an empty JSON object for both load types, so a
                        // refresh and a bottom load send identical arguments.
                        String data = StaticClass.LoadDataByService("news_list", "param",
                                json.toString());

                        JSONObject json2 = new JSONObject(data);
                        String result = json2.getString("result");
                        // Any other result, or an exception while fetching or parsing, sends no
                        // message, so the list stays as it was.
                        if (result.equalsIgnoreCase("success")) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = loadType;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data);
                            msg.setData(bundle);
                            // The handler was built on the main thread, so handleMessage runs
                            // there, where listData and the adapter may be touched.
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                    // The indicator stops after any answer, a failed one too.
                    if (loadType == 0) {
                        // These calls post to the UI thread or go through the base class, which is
                        // why they are made from this worker thread.
                        stopRefreshing();
                    } else if (loadType == 1) {
                        dismissProgressDialog();
                    }
                }
            }).start();
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    public void startRefreshing() {
        // post runs the Runnable on the UI thread, so this can be called from any thread. layout
        // is checked again when the Runnable runs.
        layout.post(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.setRefreshing(true);
                }
            }
        });
    }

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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    try {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        JSONObject json2 = new JSONObject(data);
                        JSONArray array = json2.getJSONArray("datas");
                        // If any item lacks one of these keys, getString throws and the loop
                        // stops. Items already added stay in the list, but notifyDataSetChanged is
                        // skipped.
                        for (int i = 0; i < array.length(); i++) {
                            NewsItem item = new NewsItem();
                            item.title = array.getJSONObject(i).getString("title");
                            item.kind = array.getJSONObject(i).getString("kind");
                            item.abstracts = array.getJSONObject(i).getString("abstract");
                            item.url = array.getJSONObject(i).getString("url");
                            item.imageurl1 = array.getJSONObject(i).getString("imageurl1");
                            item.imageurl2 = array.getJSONObject(i).getString("imageurl2");
                            item.imageurl3 = array.getJSONObject(i).getString("imageurl3");
                            item.source = array.getJSONObject(i).getString("source");
                            item.insertdate = array.getJSONObject(i).getString("insertdate");

                            // For a refresh each item goes to index 0, so an array [A, B, C] ends
                            // up as C, B, A ahead of the old rows. A bottom load appends A, B, C
                            // in order. Items are not checked against the list, so a repeated
                            // refresh adds the same entries again.
                            if (msg.arg1 == 0) {
                                listData.add(0, item);
                            } else if (msg.arg1 == 1) {
                                listData.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            } catch (Exception e) {
                Logs.addLog(tag, e);
            }
            super.handleMessage(msg);
        }
    };
}
