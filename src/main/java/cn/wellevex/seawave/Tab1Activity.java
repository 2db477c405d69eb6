/*
 * Shows a home tab that gets a location fix, fetches one day's hourly water levels (tide data) for
 * those coordinates and draws them as 24 bars, then fetches current weather and a forecast for the
 * city code that the tide reply returns. It also lists news, a sign-in button and ads. Each
 * network call runs on its own worker thread through StaticClass.LoadDataByService and hands the
 * whole reply string, in a Message Bundle under "data", to handlerMain (what 0 tide, 1 weather, 2
 * forecast) or to handler (news). Those handlers parse the reply and fill views on the thread that
 * built them. The order is fixed: location, then loadTideData, then loadWeatherData and
 * loadWeatherForcastData, because the last two need the citycode that only the tide reply
 * supplies. Touching a bar or dragging across the chart shows a label for that hour, and a
 * three-second timer hides it again.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseFragment;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.NewsItem;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.Times;
import cn.wellevex.classes.WeatherView;
import cn.waps.AppConnect;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.signature.StringSignature;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work starts in onCreateView, which wires views and listeners, may load tides for a saved
 * position, and then calls loadData and loadNews. Everything else runs from callbacks those steps
 * lead to.
 */
public class Tab1Activity extends BaseFragment {

    /**
     * Log tag passed to Logs.addLog by every catch block in this class.
     */
    private String tag = "Tab1Activity";
    View view;
    /**
     * Set in onCreateView. Its scroll view, scroll-to-top button and refresh spinner are used
     * here, and worker threads call its stopRefreshing.
     */
    MainActivity parentActivity;
    LinearLayout layout_chart;
    RelativeLayout layout_main;
    /**
     * Holds 24 bars in hour order, so list index i is hour i. hideTag, showTag, moveTag and
     * handlerMain all rely on that index-to-hour match.
     */
    List<ChartItem> chartItemList;
    ImageView img_beauty,img_wxmini;
    TextView txt_sign, txt_place, txt_info;
    LinearLayout layout_news;//用于容纳新闻的layout
    TextView txt_morenews;//查看更多新闻
    LinearLayout layout_tag;
    TextView txt_tag;
    TextView btn_view;
    /**
     * One retry counter shared by the tide, weather and forecast failure paths in handlerMain. It
     * is only ever incremented, so five failures in total, of any kind, use up all retries.
     */
    int reTry = 0;
    /**
     * Filled from a successful tide reply. It is read again when a weather or forecast retry is
     * needed.
     */
    String citycode = "";//当前城市代码
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null answer does nothing at all: the spinner keeps running and the client is not
            // stopped.
            if (amapLocation != null) {
                // The spinner that loadData started stops on any answer, a failed fix too.
                parentActivity.stopRefreshing();
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // Only a successful fix (LOCATION_SUCCESS) is stored and triggers tide
                    // loading. Any other code just shows a message.
                    //可在其中解析amapLocation获取相应内容。
                    StaticClass.location = amapLocation;
                    // Side work runs off the calling thread: it saves the coordinates and, for a
                    // logged-in user, reports them to the user_location service. Errors are only
                    // logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                double latitude = StaticClass.location.getLatitude();
                                double longitude = StaticClass.location.getLongitude();
                                JSONObject joObj1 = new JSONObject();
                                try {
                                    joObj1.put("latitude", latitude);
                                    joObj1.put("longitude", longitude);
                                    // Stored as JSON with numeric latitude and longitude.
                                    // onCreateView reads this same "location" setting back on the
                                    // next start.
                                    StaticClass.stHelper.PutSetting("location", joObj1.toString());
                                } catch (Exception ex) {
                                    Logs.addLog(tag, ex);
                                }

                                String province = StaticClass.location.getProvince();
                                String city = StaticClass.location.getCity();

                                try {
                                    // The location report goes out only for a logged-in user;
                                    // otherwise just the coordinates are saved.
                                    if (StaticClass.isLogin()) {
                                        JSONObject joObj = new JSONObject();
                                        joObj.put("userid", StaticClass.user.userid);
                                        joObj.put("province", province);
                                        joObj.put("city", city);
                                        joObj.put("longitude", String.valueOf(longitude));
                                        joObj.put("latitude", String.valueOf(latitude));

                                        String result = StaticClass.LoadDataByService("user_location", "param", joObj.toString());
                                        JSONObject josn = new JSONObject(result);
                                        String rs = josn.getString("result");

                                        if (rs.equalsIgnoreCase("success")) {

                                        }
                                    }
                                } catch (Exception ex2) {
                                    Logs.addLog(tag, ex2);
                                }
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                    }).start();

                    // Runs right after the report thread starts, not after it finishes, so tide
                    // loading and the report proceed in parallel. It reads the
                    // StaticClass.location set just above.
                    loadTideData();
                } else {
                    MessageBox("定位失败");
                }

                // The client is stopped and destroyed after its first non-null answer, so each
                // loadData call uses one client for exactly one fix.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        }
    };

    //nullabel 是指：该注解的标注对象是可以为null的
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // Later lines reach scroll, btn_scrolltop and the refresh methods through this cast
        // reference.
        parentActivity = (MainActivity)getActivity(mContext);

        view = inflater.inflate(R.layout.activity_tab1, container, false);
        try {
            MiStatInterface.recordCountEvent("界面", "首页" );
            // Twenty-four entries, layout_main0 to layout_main23, one per hour of the day. Their
            // order here defines which hour each bar stands for.
            chartItemList = new ArrayList<ChartItem>();
            chartItemList.add(new ChartItem(R.id.layout_main0));
            chartItemList.add(new ChartItem(R.id.layout_main1));
            chartItemList.add(new ChartItem(R.id.layout_main2));
            chartItemList.add(new ChartItem(R.id.layout_main3));
            chartItemList.add(new ChartItem(R.id.layout_main4));
            chartItemList.add(new ChartItem(R.id.layout_main5));
            chartItemList.add(new ChartItem(R.id.layout_main6));
            chartItemList.add(new ChartItem(R.id.layout_main7));
            chartItemList.add(new ChartItem(R.id.layout_main8));
            chartItemList.add(new ChartItem(R.id.layout_main9));
            chartItemList.add(new ChartItem(R.id.layout_main10));
            chartItemList.add(new ChartItem(R.id.layout_main11));
            chartItemList.add(new ChartItem(R.id.layout_main12));
            chartItemList.add(new ChartItem(R.id.layout_main13));
            chartItemList.add(new ChartItem(R.id.layout_main14));
            chartItemList.add(new ChartItem(R.id.layout_main15));
            chartItemList.add(new ChartItem(R.id.layout_main16));
            chartItemList.add(new ChartItem(R.id.layout_main17));
            chartItemList.add(new ChartItem(R.id.layout_main18));
            chartItemList.add(new ChartItem(R.id.layout_main19));
            chartItemList.add(new ChartItem(R.id.layout_main20));
            chartItemList.add(new ChartItem(R.id.layout_main21));
            chartItemList.add(new ChartItem(R.id.layout_main22));
            chartItemList.add(new ChartItem(R.id.layout_main23));

            layout_tag = (LinearLayout) view.findViewById(R.id.layout_tag);
            txt_tag = (TextView) view.findViewById(R.id.txt_tag);

            // Must run after chartItemList, layout_tag and view are set, since hideTag reads all
            // three. With no tide data yet, it only hides the label and highlights the bar for the
            // current hour.
            hideTag();

            // Each bar gets its own listener that captures its index, so touching bar 7 always
            // shows hour 7.
            for (int i = 0; i < chartItemList.size(); i++) {
                final int index = i;
                RelativeLayout layout_main = (RelativeLayout) view.findViewById(chartItemList.get(i).layoutId);
                layout_main.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // On DOWN and MOVE the parent scroll view is told not to intercept, so a
                        // drag over the bars is not taken as a page scroll. On UP, interception is
                        // allowed again and the label and highlight reset at once.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                if (parentActivity.scroll != null)
                                    parentActivity.scroll.requestDisallowInterceptTouchEvent(true);
                                showTag(index);
                                break;
                            case MotionEvent.ACTION_UP:
                                if (parentActivity.scroll != null)
                                    parentActivity.scroll.requestDisallowInterceptTouchEvent(false);
                                hideTag();
                                break;
                        }
                        // Returning false leaves the event unconsumed by this listener, so the
                        // view's own touch handling still runs.
                        return false;
                    }
                });
            }

            layout_chart = (LinearLayout) view.findViewById(R.id.layout_chart);
            // Handles drags across the whole chart: each MOVE maps the finger's x position to a
            // bar through moveTag.
            layout_chart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    float x = motionEvent.getX();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveTag(x);
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Consumes every event sent to layout_chart, so after consuming DOWN it keeps
                    // receiving the MOVE events of that gesture.
                    return true;
                }
            });

            layout_main = (RelativeLayout) view.findViewById(R.id.layout_main);

            txt_sign = (TextView) view.findViewById(R.id.txt_sign);
            // The key carries today's date, so each new day starts unsigned. For example, the key
            // is "sign_" followed by the yyyy-MM-dd text of today.
            final String signFlag = "sign_" + Times.getFormatTimes("yyyy-MM-dd");
            // An empty value for today's key means the user has not signed today. After a
            // successful sign this key holds "1", and later openings of the tab go straight to the
            // else branch.
            if (StaticClass.stHelper.GetSetting(signFlag).equalsIgnoreCase("")) {
                txt_sign.setText("签到");
                txt_sign.setTextColor(getResources().getColor(R.color.maindeepblue3));
                txt_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //签到加分
                        try {
                            // Signing needs a logged-in user; otherwise only a message box is
                            // shown and no request is made.
                            if (StaticClass.isLogin()) {
                                showProgressDialog(mContext, "签到中");

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Looper.prepare();

                                        try {
                                            JSONObject joObj = new JSONObject();
                                            joObj.put("userid", StaticClass.user.userid);
                                            joObj.put("imei", StaticClass.imei);
                                            // Asks the user_addpoints service for 2 points. This
                                            // matches the amount runnableSign announces.
                                            joObj.put("point", "2");
                                            String result = StaticClass.LoadDataByService("user_addpoints", "param", joObj.toString());

                                            JSONObject josn = new JSONObject(result);
                                            String rs = josn.getString("result");

                                            // Only a "success" result stores the flag and updates
                                            // the button. The post goes to handlerTag, which was
                                            // built on the fragment's thread, so txt_sign is
                                            // changed there and not on this worker.
                                            if (rs.equalsIgnoreCase("success")) {
                                                StaticClass.stHelper.PutSetting(signFlag, "1");//设置签过到了
                                                handlerTag.post(runnableSign);
                                            }
                                        } catch (Exception ex2) {
                                            Logs.addLog(tag, ex2);
                                        }
                                        // Reached after success, after a non-success result, and
                                        // after a caught exception alike, so the dialog closes in
                                        // every case except an Error.
                                        dismissProgressDialog();
                                    }
                                }).start();
                            } else
                                MessageBox("未登录");
                        } catch (Exception ex) {
                            Logs.addLog(tag, ex);
                        }
                    }
                });
            } else {
                txt_sign.setText("已签到");
                txt_sign.setTextColor(getResources().getColor(R.color.textGray));
                txt_sign.setOnClickListener(null);
            }

            txt_place = (TextView) view.findViewById(R.id.txt_place);
            txt_info = (TextView) view.findViewById(R.id.txt_info);

            // Replaced on every onCreateView with four dates: yesterday, today and the next two
            // days.
            StaticClass.listFree = new ArrayList<String>();
            for (int i = -1; i < 3; i++) {
                Calendar calLater = Calendar.getInstance();
                calLater.add(Calendar.DAY_OF_MONTH, i);
                String year = String.valueOf(calLater.get(Calendar.YEAR));
                // Calendar.MONTH counts from 0, hence the +1. Calendar.add already rolled the date
                // across month and year ends.
                String month = String.valueOf(calLater.get(Calendar.MONTH) + 1);
                String day = String.valueOf(calLater.get(Calendar.DAY_OF_MONTH));//在更改Calendar对象的date属性之后，DAY_OF_MONTH会跟着变化

                String date = year + "-";
                // Pads month and day to two digits. For example, month 3 and day 9 give "03" and
                // "09", so each entry has the yyyy-MM-dd form.
                if (month.length() == 1)
                    date += "0" + month + "-";
                else
                    date += month + "-";

                if (day.length() == 1)
                    date += "0" + day;
                else
                    date += day;

                StaticClass.listFree.add(date);
            }

            //如果有存储之前的定位位置，则自动选择定位位置
            if (!StaticClass.stHelper.GetSetting("location").equalsIgnoreCase("")) {
                // Reads back the JSON that the location listener saved. A parse or cast failure is
                // logged, and the tab then waits for the fresh fix started in loadData.
                try {
                    JSONObject joObj = new JSONObject(StaticClass.stHelper.GetSetting("location"));
                    double latitude = (double) joObj.get("latitude");
                    double longitude = (double) joObj.get("longitude");
                    // The rebuilt location carries only the two coordinates, nothing else from the
                    // original fix.
                    AMapLocation aAMapLocation = new AMapLocation("");
                    aAMapLocation.setLatitude(latitude);
                    aAMapLocation.setLongitude(longitude);
                    StaticClass.location = aAMapLocation;
                    // Loads tides for the saved spot at once. If the fresh fix from loadData
                    // succeeds, it calls loadTideData again with the new coordinates, so the chart
                    // can be filled twice.
                    loadTideData();
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
            img_beauty = (ImageView) view.findViewById(R.id.img_beauty);
            img_beauty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, MMImgActivity.class);
                    startActivity(it);
                }
            });

            layout_news = (LinearLayout) view.findViewById(R.id.layout_news);

            txt_morenews = (TextView) view.findViewById(R.id.txt_morenews);
            txt_morenews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, NewsActivity.class);
                    startActivity(it);
                }
            });

            btn_view = (TextView)view.findViewById(R.id.btn_view);
            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext,TideActivity.class);
                    startActivity(it);
                }
            });

            // Hides the scroll-to-top button at the top of the page and shows it anywhere else.
            // This is skipped when the parent has no scroll view.
            if (parentActivity.scroll != null) {
                parentActivity.scroll.setOnScrollListener(new SmartScrollView.OnScrollListener() {
                    @Override
                    public void onScrollTop() {
                        parentActivity.btn_scrolltop.setVisibility(View.GONE);
                    }

                    @Override
                    public void onScrollCenter() {
                        parentActivity.btn_scrolltop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onScrollBottom() {
                        parentActivity.btn_scrolltop.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Admins always see img_beauty. Other users see it only when config "mm_img" is "1".
            if (!StaticClass.isAdmin()) {
                if (!StaticClass.config.get("mm_img").equalsIgnoreCase("1")) {
                    img_beauty.setVisibility(View.GONE);
                }
            }

            // Runs last, after every view field is set, because the location callback and the ad
            // code use those fields.
            loadData();
            loadNews();

        } catch (Exception ex) {
            // Any exception above lands here, so every step after the failing one, including
            // loadData and loadNews, is skipped. The inflated view is still returned.
            Logs.addLog(tag, ex);
        }
        return view;
    }

    /**
     * Appends the current time in milliseconds to type, or returns the time alone when type is
     * null. For example, "img" becomes "img" followed by the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the launcher icon as PNG bytes; PNG is lossless, so the quality value 100 changes
     * nothing. Returns null if decoding or compression throws.
     */
    private byte[] getThumb() {
        try {
            Bitmap bmp0 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp0.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return null;
    }

    /**
     * Starts the spinner and a single location request, whose answer arrives in mLocationListener.
     * It also wires the mini program image and, for non-VIP users, the ads. Each call builds a new
     * AMapLocationClient, which the listener destroys after its first answer.
     */
    public void loadData() {
        try {
            // Stopped by the location callback, or later by the tide and weather worker threads.
            parentActivity.startRefreshing();
            //初始化AMapLocationClient
            mLocationClient = new AMapLocationClient(mContext);
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化AMapLocationClientOption对象
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setNeedAddress(true);
            // The timeout is in milliseconds, so a network-based fix gives up after 20 seconds.
            mLocationOption.setHttpTimeOut(20000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();

            // Found and wired on every loadData call, because the lookup sits here and not in
            // onCreateView.
            img_wxmini = (ImageView)view.findViewById(R.id.img_wxmini);
            ImageLoad.Show(mContext, R.mipmap.img_wxmini, img_wxmini);
            img_wxmini.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                    req.path = "/pages/index/index";  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版 【0：正式，1：开发版，2：体验版】
                    StaticClass.iwxapi.sendReq(req);
                }
            });

            //如果是vip，则不显示广告
            if (!StaticClass.isVip()) {

                //加载其它广告

                String adModified = "ad_" + Times.getFormatTimes("yyyy-MM-dd");
                // The StringSignature changes each day ("ad_" plus today's date), so the image
                // loader caches the ad under a new key daily and fetches it again on the first
                // load of a new day.
                ImageLoad.Show(mContext, "https://ads.shorelight.example/", (ImageView) view.findViewById(R.id.img_ad),
                        new StringSignature(adModified));
                view.findViewById(R.id.img_ad).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StaticClass.openWebbrowser(mContext, "https://ads.shorelight.example/Redirect.aspx");
                    }
                });


                //加载横幅广告
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) view.findViewById(R.id.layout_ad));
                // Asks AppConnect for a banner in each of the three containers, one call per
                // container.
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) view.findViewById(R.id.layout_ad2));
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) view.findViewById(R.id.layout_ad3));

            } else {
                // For VIP users only img_ad and layout_ad are hidden, and no banner is requested
                // for any container.
                view.findViewById(R.id.img_ad).setVisibility(View.GONE);
                view.findViewById(R.id.layout_ad).setVisibility(View.GONE);
            }
        }catch (Exception ex){
            Logs.addLog(tag,ex);
        }

    }

    //新闻列表的数据处理
    Handler handler = new Handler() {
        // Runs on the thread that built the fragment, so it can add views. It builds one row per
        // entry of "datas", in reply order.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    String result = msg.getData().getString("data");
                    JSONObject josn = new JSONObject(result);
                    JSONArray jsonArray = josn.getJSONArray("datas");

                    // Rows are appended without clearing layout_news, so each message adds to the
                    // rows already there. A missing key makes getString throw, which ends the
                    // loop; rows added before that stay.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final NewsItem newsItem = new NewsItem();
                        newsItem.title = jsonArray.getJSONObject(i).getString("title");
                        newsItem.kind = jsonArray.getJSONObject(i).getString("kind");
                        newsItem.abstracts = jsonArray.getJSONObject(i).getString("abstract");
                        newsItem.url = jsonArray.getJSONObject(i).getString("url");
                        newsItem.imageurl1 = jsonArray.getJSONObject(i).getString("imageurl1");
                        newsItem.imageurl2 = jsonArray.getJSONObject(i).getString("imageurl2");
                        newsItem.imageurl3 = jsonArray.getJSONObject(i).getString("imageurl3");
                        newsItem.source = jsonArray.getJSONObject(i).getString("source");
                        newsItem.insertdate = jsonArray.getJSONObject(i).getString("insertdate");

                        // Each row comes from layout_newsitem, and its views are looked up inside
                        // that row, not in the fragment view.
                        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_newsitem, null);
                        TextView txt_title = (TextView) itemView.findViewById(R.id.txt_title);
                        TextView txt_kind = (TextView) itemView.findViewById(R.id.txt_kind);
                        TextView txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                        txt_title.setText(newsItem.title);
                        txt_kind.setText(newsItem.kind);
                        txt_time.setText(newsItem.insertdate);
                        ((TextView) itemView.findViewById(R.id.txt_source)).setText(newsItem.source);

                        LinearLayout layout0 = (LinearLayout) itemView.findViewById(R.id.layout0);
                        LinearLayout layout1 = (LinearLayout) itemView.findViewById(R.id.layout1);
                        //视频只显示一张大图，其它显示摘要和三张小图
                        if (newsItem.kind.equalsIgnoreCase("视频")) {
                            layout0.setVisibility(View.GONE);
                            layout1.setVisibility(View.VISIBLE);
                            ImageView img_main1 = (ImageView) itemView.findViewById(R.id.img_main1);
                            ImageLoad.Show(mContext, newsItem.imageurl1, img_main1);
                        } else {
                            layout0.setVisibility(View.VISIBLE);
                            layout1.setVisibility(View.GONE);
                            TextView txt_abstract = (TextView) itemView.findViewById(R.id.txt_info);
                            ImageView img_main0_0 = (ImageView) itemView.findViewById(R.id.img_main0_0);
                            ImageView img_main0_1 = (ImageView) itemView.findViewById(R.id.img_main0_1);
                            ImageView img_main0_2 = (ImageView) itemView.findViewById(R.id.img_main0_2);
                            txt_abstract.setText(newsItem.abstracts);
                            ImageLoad.Show(mContext, newsItem.imageurl1, img_main0_0);
                            ImageLoad.Show(mContext, newsItem.imageurl2, img_main0_1);
                            ImageLoad.Show(mContext, newsItem.imageurl3, img_main0_2);
                        }

                        // newsItem is final and created per entry, so each row's listener opens
                        // WebActivity with its own url under the "url" extra.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent it = new Intent(mContext, WebActivity.class);
                                it.putExtra("url", newsItem.url);
                                startActivity(it);
                            }
                        });
                        layout_news.addView(itemView);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends an empty JSON object to the news_list service. On "success" the whole reply goes to
     * handler as what 0. A failure is only logged; news has no retry, unlike tides and weather.
     */
    private void loadNews() {
        final JSONObject joObj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    String result = StaticClass.LoadDataByService("news_list", "param", joObj.toString());
                    JSONObject josn = new JSONObject(result);
                    String rs = josn.getString("result");

                    // A reply without a "result" key throws in getString above and is logged, like
                    // a network failure.
                    if (rs.equalsIgnoreCase("success")) {
                        Message msgMessage = new Message();
                        msgMessage.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", result);
                        msgMessage.setData(bundle);
                        handler.sendMessage(msgMessage);
                    }
                } catch (Exception ex2) {
                    Logs.addLog(tag, ex2);
                }
            }
        }).start();
    }

    /**
     * Built on the fragment's thread. It runs the delayed label hide and the sign-in result on
     * that thread.
     */
    Handler handlerTag = new Handler();
    /**
     * A single shared instance, so showTag can cancel a pending hide with removeCallbacks before
     * scheduling a new one.
     */
    Runnable runnableTag=new Runnable() {
        @Override
        public void run() {
            hideTag();
        }
    };
    /**
     * Shows the 2-point message and gives the button the same signed look and null click listener
     * as the already-signed branch in onCreateView.
     */
    Runnable runnableSign=new Runnable() {
        @Override
        public void run() {
            MessageBox("签到成功获得2积分");
            txt_sign.setText("已签到");
            txt_sign.setTextColor(getResources().getColor(R.color.textGray));
            txt_sign.setOnClickListener(null);
        }
    };

    /**
     * Hides the label and highlights the bar for the current hour at GMT+8, whatever the device's
     * own time zone. Called at setup, three seconds after the last showTag, and when a finger
     * lifts off a bar.
     */
    private void hideTag() {
        layout_tag.setVisibility(View.GONE);
        Calendar c = Calendar.getInstance();
        // The hour comes from the 12-hour fields. For example, 3 PM gives HOUR 3 plus 12, so bar
        // 15; noon is PM with HOUR 0, so bar 12; midnight is AM with HOUR 0, so bar 0.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int currenthour = 0;
        if (c.get(Calendar.AM_PM) == Calendar.AM)
            currenthour = c.get(Calendar.HOUR);
        else
            currenthour = c.get(Calendar.HOUR) + 12;

        for (int i = 0; i < chartItemList.size(); i++) {
            RelativeLayout layout_main = (RelativeLayout) view.findViewById(chartItemList.get(i).layoutId);//相当于父类
            LinearLayout layout_inside = (LinearLayout) layout_main.getChildAt(0);
            // Exactly one bar, the current hour's, gets maindeepblue3; every other bar is reset to
            // maindeepblue2.
            if (currenthour == i) {
                layout_inside.setBackgroundResource(R.color.maindeepblue3);
            } else {
                layout_inside.setBackgroundResource(R.color.maindeepblue2);
            }
        }
    }

    /**
     * Highlights bar index and shows its stored time and level. index must be 0 to 23, or
     * chartItemList.get throws. Before any tide reply arrives, the label shows an empty time and a
     * level of 0.0.
     */
    private void showTag(int index) {
        for (int i = 0; i < chartItemList.size(); i++) {
            RelativeLayout layout_main = (RelativeLayout) view.findViewById(chartItemList.get(i).layoutId);//相当于父类
            LinearLayout layout_inside = (LinearLayout) layout_main.getChildAt(0);
            if (index == i)
                layout_inside.setBackgroundResource(R.color.maindeepblue3);
            else
                layout_inside.setBackgroundResource(R.color.maindeepblue2);
        }

        // The time and level here are the values handlerMain stored in the ChartItem for this
        // hour.
        txt_tag.setText("时间：" + chartItemList.get(index).time + " 高度：" + chartItemList.get(index).height);
        layout_tag.setVisibility(View.VISIBLE);

        // Cancelling the pending hide first means only the newest call's three-second timer
        // counts, so the label stays up while a drag keeps calling showTag.
        handlerTag.removeCallbacks(runnableTag);//重置定时器
        handlerTag.postDelayed(runnableTag,3000);
    }

    /**
     * Converts a touch x position on layout_chart into a bar index by finding the first bar whose
     * left edge, as getLeft reports it, lies to the right of x. The bar before that one is then
     * shown.
     */
    private void moveTag(float x) {
        int showIndex = -1;
        for (int i = 0; i < chartItemList.size(); i++) {
            RelativeLayout layout_main = (RelativeLayout) view.findViewById(chartItemList.get(i).layoutId);//相当于父类
            // For example, if x lies between the left edges of bars 5 and 6, the loop stops at i
            // equal to 6 and shows bar 5.
            if (x < layout_main.getLeft()) {
                showIndex = i - 1;
                break;
            }
        }

        // showIndex stays -1 when no bar's left edge passes x, such as past the last bar's left
        // edge, and the last bar, hour 23, is shown.
        if (showIndex == -1)
            showTag(23);
        else
            showTag(showIndex);
    }

    /**
     * Requires StaticClass.location to be set first; both the saved-position path and the location
     * callback set it before calling here. Fetches get_waves_data for today and the current
     * coordinates, then chains the weather requests.
     */
    private void loadTideData() {
        parentActivity.startRefreshing();

        // The request below and the header text both use this same date value.
        StaticClass.date = Times.getFormatTimes("yyyy-MM-dd");

        // Read on the calling thread, because the header text is set before the worker starts; the
        // worker reads the coordinates itself.
        final String city = StaticClass.location.getCity();
        final String district = StaticClass.location.getDistrict();

        txt_place.setText(city + " " + district + " " + StaticClass.date);
        txt_info.setText("...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    double latitude = StaticClass.location.getLatitude();
                    double longitude = StaticClass.location.getLongitude();

                    JSONObject joObj = new JSONObject();
                    joObj.put("date", StaticClass.date);
                    joObj.put("lat", latitude);
                    joObj.put("lng", longitude);

                    String result = StaticClass.LoadDataByService("get_waves_data", "param", joObj.toString());
                    JSONObject josn = new JSONObject(result);
                    String rs = josn.getString("result");

                    // Only a "success" reply carries on. Its citycode is kept in the field, so
                    // handlerMain can retry weather with it later.
                    if (rs.equalsIgnoreCase("success")) {
                        citycode = new JSONObject(result).getString("citycode");

                        // Both weather requests start on their own threads before the tide message
                        // is sent, so their replies can reach handlerMain before or after the tide
                        // data.
                        loadWeatherData(citycode);

                        loadWeatherForcastData(citycode);

                        //返回的数据处理
                        Message msgMessage = new Message();
                        msgMessage.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", result);
                        msgMessage.setData(bundle);
                        // Passes the raw reply to handlerMain case 0, which does all the parsing
                        // and drawing on the handler's thread.
                        handlerMain.sendMessage(msgMessage);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
                // Called after both success and a caught exception, from this worker thread.
                parentActivity.stopRefreshing();
            }
        }).start();
    }

    /**
     * Renders each reply type: what 0 fills the tide header, bars and high/low rows; what 1 fills
     * current weather and AQI; what 2 fills the forecast. Any parse failure retries the matching
     * request while the shared reTry count is below 5.
     */
    public Handler handlerMain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://fill data
                    try {
                        String returnData = msg.getData().getString("data");

                        JSONObject json = new JSONObject(returnData);

                        //头部显示的地点、日期和潮汐类型
                        String place = json.getString("place");
                        String date = json.getString("date");
                        String chinesedate = json.getString("chinesedate");
                        String wavetype = json.getString("wavetype");
                        txt_place.setText(place + " " + date);
                        txt_info.setText(chinesedate + " " + wavetype);

                        //渲染图形
                        float max = Float.valueOf(json.getString("max"));
                        float min = Float.valueOf(json.getString("min"));
                        JSONArray timeJSONArray = json.getJSONArray("time");
                        JSONArray heightJSONArray = json.getJSONArray("height");
                        float range = max - min;
                        // The bar area's layout height in pixels. It bounds every bar's height and
                        // sets the animation pace in turnHeight.
                        float height = layout_main.getLayoutParams().height;

                        // The loop runs 24 times, one per hour, matching the 24 entries in
                        // chartItemList. The hour is padded to two digits, for example 7 becomes
                        // "07", to match the reply's time strings.
                        for (int i = 0; i < 24; i++) {
                            String current = String.valueOf(i);
                            if (current.length() == 1)
                                current = "0" + current;

                            String time_current = "";
                            float height_current = 0.0f;
                            // Scans every reply entry whose time starts with this hour. If several
                            // match, for example "07:00" and "07:30", the later one wins. An hour
                            // with no match keeps time "" and level 0, which still goes through
                            // the scaling below.
                            for (int j = 0; j < timeJSONArray.length(); j++) {
                                if (timeJSONArray.getString(j).startsWith(current)) {
                                    time_current = timeJSONArray.getString(j);
                                    height_current = Float.valueOf(heightJSONArray.getString(j));
                                }
                            }

                            // Maps a tide level into bar pixels across the chart height less 60,
                            // then adds 30, so no bar sits flush with the bottom or top edge and
                            // the bars keep the order of their levels. With min 0.5, max 4.5, a
                            // chart height of 200 and a level of 2.5, this is (2.5 - 0.5) * 140 /
                            // 4 + 30 = 100. If max equals min, range is 0 and this float division
                            // yields NaN or Infinity instead of throwing.
                            float current_value = (height_current - min) * (height - 60) / range + 30;//border

                            // The stored time and level feed the label in showTag; view_height is
                            // the pixel size that turnHeight applies.
                            chartItemList.get(i).time = time_current;//存储具体点的时间
                            chartItemList.get(i).height = height_current;//存储具体点的高度
                            chartItemList.get(i).view_height = current_value;
                        }

                        // Each bar gets its height set and its rise animated. The float pixel
                        // height is truncated to int.
                        for (int i = 0; i < chartItemList.size(); i++) {
                            RelativeLayout layout_main = (RelativeLayout) view.findViewById(chartItemList.get(i).layoutId);//相当于父类
                            int height_current = (int) chartItemList.get(i).view_height;

                            turnHeight(layout_main, height, height_current);
                        }

                        //填充每日数据
                        String type1 = json.getString("type1");
                        String type2 = json.getString("type2");
                        String type3 = json.getString("type3");
                        String type4 = json.getString("type4");

                        final String time1 = json.getString("time1");
                        final String time2 = json.getString("time2");
                        final String time3 = json.getString("time3");
                        final String time4 = json.getString("time4");

                        String height1 = json.getString("height1");
                        String height2 = json.getString("height2");
                        String height3 = json.getString("height3");
                        String height4 = json.getString("height4");

                        // Four fixed rows, one per "typeN" field. An empty type leaves that row
                        // exactly as it was, with no text change and no click listener.
                        if (!type1.equalsIgnoreCase("")) {
                            ((TextView) view.findViewById(R.id.txt_tide0_0)).setText(time1);

                            //要根据type1显示
                            ImageLoad.Show(mContext, type1.contains("满") ? R.mipmap.img_up : R.mipmap.img_down, (ImageView) view.findViewById(R.id.img_tide0_1));

                            ((TextView) view.findViewById(R.id.txt_tide0_2)).setText(height1);
                            ((TextView) view.findViewById(R.id.txt_tide0_3)).setText(type1);

                            // time1 is final so the click can read it later. Tapping the row
                            // highlights the chart bar for that event's hour.
                            view.findViewById(R.id.row_tide1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The hour is the part before ":". For example, "14:25" gives
                                    // 14, and showTag(14) highlights that bar. This runs in the
                                    // click, outside the catch below.
                                    int index = Integer.parseInt(time1.split(":")[0]);
                                    showTag(index);
                                }
                            });
                        }
                        if (!type2.equalsIgnoreCase("")) {

                            ((TextView) view.findViewById(R.id.txt_tide1_0)).setText(time2);
                            ImageLoad.Show(mContext, type2.contains("满") ? R.mipmap.img_up : R.mipmap.img_down, (ImageView) view.findViewById(R.id.img_tide1_1));
                            ((TextView) view.findViewById(R.id.txt_tide1_2)).setText(height2);
                            ((TextView) view.findViewById(R.id.txt_tide1_3)).setText(type2);

                            view.findViewById(R.id.row_tide2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int index = Integer.parseInt(time2.split(":")[0]);
                                    showTag(index);
                                }
                            });
                        }
                        if (!type3.equalsIgnoreCase("")) {
                            ((TextView) view.findViewById(R.id.txt_tide2_0)).setText(time3);
                            ImageLoad.Show(mContext, type3.contains("满") ? R.mipmap.img_up : R.mipmap.img_down, (ImageView) view.findViewById(R.id.img_tide2_1));
                            ((TextView) view.findViewById(R.id.txt_tide2_2)).setText(height3);
                            ((TextView) view.findViewById(R.id.txt_tide2_3)).setText(type3);

                            view.findViewById(R.id.row_tide3).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int index = Integer.parseInt(time3.split(":")[0]);
                                    showTag(index);
                                }
                            });
                        }
                        if (!type4.equalsIgnoreCase("")) {
                            ((TextView) view.findViewById(R.id.txt_tide3_0)).setText(time4);
                            ImageLoad.Show(mContext, type4.contains("满") ? R.mipmap.img_up : R.mipmap.img_down, (ImageView) view.findViewById(R.id.img_tide3_1));
                            ((TextView) view.findViewById(R.id.txt_tide3_2)).setText(height4);
                            ((TextView) view.findViewById(R.id.txt_tide3_3)).setText(type4);

                            view.findViewById(R.id.row_tide4).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int index = Integer.parseInt(time4.split(":")[0]);
                                    showTag(index);
                                }
                            });
                        }

                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                        // Starts a new tide request, then counts it. With reTry at 0 the message
                        // reads 正在重试1; once reTry is 5, only 超出重试次数 is shown and no request
                        // starts.
                        if (reTry < 5) {
                            loadTideData();
                            reTry++;
                            MessageBox("正在重试" + reTry);
                        } else {
                            MessageBox("超出重试次数");
                        }
                    }
                    break;
                case 1:
                    try {
                        //解析天气数据
                        String returnData = msg.getData().getString("data");
                        JSONObject json = new JSONObject(returnData);
                        String place = json.getString("city");
                        String updatetime = json.getString("updatetime");
                        String temperature = json.getString("wendu");
                        String weather = json.getString("weather");

                        ((TextView) view.findViewById(R.id.txt_wea_place)).setText(place);
                        ((TextView) view.findViewById(R.id.txt_wea_upatetime)).setText(updatetime + "更新");
                        ((TextView) view.findViewById(R.id.txt_wea_temp)).setText(temperature);
                        ((TextView) view.findViewById(R.id.txt_wea_weather)).setText(weather);

                        String aqiText = json.getString("aqi");
                        String quality = json.getString("quality");

                        ((TextView) view.findViewById(R.id.txt_wea_aqi)).setText(aqiText);
                        ((TextView) view.findViewById(R.id.txt_wea_quality)).setText(quality);

                        //根据空气质量来加载颜色
                        int aqi = Integer.parseInt(aqiText);
                        // AQI bands, each upper bound inclusive: up to 50 gives shape_aqi0, then
                        // 100, 150, 200, 300 and 500 give shape_aqi1 to shape_aqi5, and above 500
                        // gives shape_aqi6. For example, 120 gives shape_aqi2. A non-numeric "aqi"
                        // makes parseInt throw first and takes the retry path.
                        int backgroundid = R.drawable.shape_aqi0;
                        if (aqi <= 50)
                            backgroundid = R.drawable.shape_aqi0;
                        else if (aqi <= 100)
                            backgroundid = R.drawable.shape_aqi1;
                        else if (aqi <= 150)
                            backgroundid = R.drawable.shape_aqi2;
                        else if (aqi <= 200)
                            backgroundid = R.drawable.shape_aqi3;
                        else if (aqi <= 300)
                            backgroundid = R.drawable.shape_aqi4;
                        else if (aqi <= 500)
                            backgroundid = R.drawable.shape_aqi5;
                        else
                            backgroundid = R.drawable.shape_aqi6;

                        view.findViewById(R.id.layout_wea_aqi).setBackgroundResource(backgroundid);
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                        // Retries with the citycode saved from the last tide reply, sharing the
                        // reTry count with the tide and forecast failures.
                        if (reTry < 5) {
                            loadWeatherData(citycode);
                            reTry++;
                            MessageBox("正在重试" + reTry);
                        } else {
                            MessageBox("超出重试次数");
                        }
                    }
                    break;
                case 2:
                    //解析天气预报数据
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject josn = new JSONObject(result);
                        JSONArray jsonArray = josn.getJSONArray("datas");

                        // The arrays are sized to the reply, so the chart view receives every
                        // entry, even though only five columns of text exist below.
                        int temp1[] = new int[jsonArray.length()];
                        int temp2[] = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String temp1_current = jsonArray.getJSONObject(i).getString("temp1");
                            String temp2_current = jsonArray.getJSONObject(i).getString("temp2");
                            // Drops the degree sign before parsing. For example, "28℃" becomes 28.
                            // Any other non-digit text throws, and the whole forecast takes the
                            // retry path.
                            temp1[i] = Integer.parseInt(temp1_current.replace("℃", ""));
                            temp2[i] = Integer.parseInt(temp2_current.replace("℃", ""));
                        }

                        WeatherView weatherView = (WeatherView) view.findViewById(R.id.view_weather);
                        // temp2 is drawn as the day line and temp1 as the night line.
                        weatherView.setTempDay(temp2);
                        weatherView.setTempNight(temp1);
                        weatherView.invalidate();

                        // Only entries 0 to 4 have views; the switch skips any later ones. In each
                        // column the day value (temp2) goes to the temp1 text and the night value
                        // (temp1) to the temp2 text. A line break is placed before the full-width
                        // "（" in the date, so the bracketed part drops to a second line.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String temp1_current = jsonArray.getJSONObject(i).getString("temp1");
                            String temp2_current = jsonArray.getJSONObject(i).getString("temp2");
                            String wforce = jsonArray.getJSONObject(i).getString("wforce");
                            String wpower = jsonArray.getJSONObject(i).getString("wpower");
                            String wea_current = jsonArray.getJSONObject(i).getString("wea");
                            String date_current = jsonArray.getJSONObject(i).getString("date");

                            switch (i) {
                                case 0:
                                    ((TextView) view.findViewById(R.id.txt_wea_temp1_0)).setText(temp2_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_temp2_0)).setText(temp1_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_weather_0)).setText(wea_current);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind1_0)).setText(wforce);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind2_0)).setText(wpower);
                                    ((TextView) view.findViewById(R.id.txt_wea_date_0)).setText(date_current.replace("（", "\n（"));

                                    ((ImageView) view.findViewById(R.id.txt_wea_img_0)).setImageResource(solveImg(wea_current));
                                    break;
                                case 1:
                                    ((TextView) view.findViewById(R.id.txt_wea_temp1_1)).setText(temp2_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_temp2_1)).setText(temp1_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_weather_1)).setText(wea_current);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind1_1)).setText(wforce);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind2_1)).setText(wpower);
                                    ((TextView) view.findViewById(R.id.txt_wea_date_1)).setText(date_current.replace("（", "\n（"));

                                    ((ImageView) view.findViewById(R.id.txt_wea_img_1)).setImageResource(solveImg(wea_current));
                                    break;
                                case 2:
                                    ((TextView) view.findViewById(R.id.txt_wea_temp1_2)).setText(temp2_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_temp2_2)).setText(temp1_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_weather_2)).setText(wea_current);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind1_2)).setText(wforce);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind2_2)).setText(wpower);
                                    ((TextView) view.findViewById(R.id.txt_wea_date_2)).setText(date_current.replace("（", "\n（"));

                                    ((ImageView) view.findViewById(R.id.txt_wea_img_2)).setImageResource(solveImg(wea_current));
                                    break;
                                case 3:
                                    ((TextView) view.findViewById(R.id.txt_wea_temp1_3)).setText(temp2_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_temp2_3)).setText(temp1_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_weather_3)).setText(wea_current);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind1_3)).setText(wforce);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind2_3)).setText(wpower);
                                    ((TextView) view.findViewById(R.id.txt_wea_date_3)).setText(date_current.replace("（", "\n（"));

                                    ((ImageView) view.findViewById(R.id.txt_wea_img_3)).setImageResource(solveImg(wea_current));
                                    break;
                                case 4:
                                    ((TextView) view.findViewById(R.id.txt_wea_temp1_4)).setText(temp2_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_temp2_4)).setText(temp1_current + "℃");
                                    ((TextView) view.findViewById(R.id.txt_wea_weather_4)).setText(wea_current);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind1_4)).setText(wforce);
                                    ((TextView) view.findViewById(R.id.txt_wea_wind2_4)).setText(wpower);
                                    ((TextView) view.findViewById(R.id.txt_wea_date_4)).setText(date_current.replace("（", "\n（"));

                                    ((ImageView) view.findViewById(R.id.txt_wea_img_4)).setImageResource(solveImg(wea_current));
                                    break;
                            }

                        }

                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                        if (reTry < 5) {
                            loadWeatherForcastData(citycode);
                            reTry++;
                            MessageBox("正在重试" + reTry);
                        } else {
                            MessageBox("超出重试次数");
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps a weather description to an icon, and the first matching test wins. Longer names are
     * tested before the shorter ones they contain, so "特大暴雨" gives wea17, not wea3 or wea2. Text
     * that matches none gives wea0.
     */
    private int solveImg(String wea) {
        if (wea.contains("暴雪"))
            return R.mipmap.wea1;
        else if (wea.contains("特大暴雨"))
            return R.mipmap.wea17;
        else if (wea.contains("大暴雨"))
            return R.mipmap.wea3;
        else if (wea.contains("暴雨"))
            return R.mipmap.wea2;
        else if (wea.contains("大雪"))
            return R.mipmap.wea4;
        else if (wea.contains("大雨"))
            return R.mipmap.wea5;
        else if (wea.contains("冻雨"))
            return R.mipmap.wea6;
        else if (wea.contains("阴转多云"))
            return R.mipmap.wea23;
        else if (wea.contains("多云"))
            return R.mipmap.wea7;
        else if (wea.contains("浮尘"))
            return R.mipmap.wea8;
        else if (wea.contains("雷雨"))
            return R.mipmap.wea9;
        else if (wea.contains("雷阵雨伴冰雹"))
            return R.mipmap.wea12;
        else if (wea.contains("冰雹"))
            return R.mipmap.wea10;
        else if (wea.contains("阵雨"))
            return R.mipmap.wea11;
        else if (wea.contains("霾"))
            return R.mipmap.wea13;
        else if (wea.contains("强沙尘暴"))
            return R.mipmap.wea14;
        else if (wea.contains("晴"))
            return R.mipmap.wea15;
        else if (wea.contains("沙尘暴"))
            return R.mipmap.wea16;
        else if (wea.contains("雾"))
            return R.mipmap.wea18;
        else if (wea.contains("小雪"))
            return R.mipmap.wea19;
        else if (wea.contains("小雨"))
            return R.mipmap.wea20;
        else if (wea.contains("扬沙"))
            return R.mipmap.wea21;
        else if (wea.contains("阴"))
            return R.mipmap.wea22;
        else if (wea.contains("雨夹雪"))
            return R.mipmap.wea24;
        else if (wea.contains("阵雨"))
            return R.mipmap.wea25;
        else if (wea.contains("中雪"))
            return R.mipmap.wea26;
        else if (wea.contains("中雨"))
            return R.mipmap.wea27;
        else
            return R.mipmap.wea0;
    }

    /**
     * Only calls super. The location client is already destroyed by the listener after its first
     * answer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the bar's inner layout to height pixels, then slides it up from height pixels below to
     * its final place. baseHeigh is the full chart height used to scale the duration.
     */
    private void turnHeight(RelativeLayout layout, float baseHeigh, int height) {
        LinearLayout layout_inside = (LinearLayout) layout.getChildAt(0);//相当于父类

        ViewGroup.LayoutParams parms = layout_inside.getLayoutParams();
        parms.height = height;
        layout_inside.setLayoutParams(parms);
        layout_inside.requestLayout();

        // The Y offset moves from height to 0, so the bar starts shifted down by its own height
        // and rises into place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, height,
                Animation.ABSOLUTE, 0);
        // The duration grows with the bar, so every bar rises at the same speed of baseHeigh
        // pixels per 2000 ms. For example, a 100-pixel bar in a 200-pixel chart takes 100 / 200 *
        // 2000 = 1000 ms.
        animation.setDuration((long) (height / baseHeigh * 2000));
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.RESTART);
        // Keeps the end state of the animation, offset 0, after it finishes.
        animation.setFillAfter(true);
        layout_inside.setAnimation(animation);

    }

    /**
     * Fetches current weather for citycode through get_weather and passes a "success" reply to
     * handlerMain as what 1. It is called after a tide reply and again by handlerMain's retry
     * path.
     */
    private void loadWeatherData(final String citycode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    JSONObject joObj = new JSONObject();
                    joObj.put("citycode", citycode);

                    String result = StaticClass.LoadDataByService("get_weather", "param", joObj.toString());
                    JSONObject josn = new JSONObject(result);
                    String rs = josn.getString("result");

                    if (rs.equalsIgnoreCase("success")) {
                        //返回的数据处理
                        Message msgMessage = new Message();
                        msgMessage.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", result);
                        msgMessage.setData(bundle);
                        handlerMain.sendMessage(msgMessage);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
                // Called after success and after a caught exception alike, from this worker
                // thread.
                parentActivity.stopRefreshing();
            }
        }).start();
    }

    /**
     * Fetches the forecast for citycode through get_weather_forcast. It has the same thread,
     * result check and spinner handling as loadWeatherData.
     */
    private void loadWeatherForcastData(final String citycode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    JSONObject joObj = new JSONObject();
                    joObj.put("citycode", citycode);

                    String result = StaticClass.LoadDataByService("get_weather_forcast", "param", joObj.toString());
                    JSONObject josn = new JSONObject(result);
                    String rs = josn.getString("result");

                    if (rs.equalsIgnoreCase("success")) {
                        //返回的数据处理
                        Message msgMessage = new Message();
                        // what 2 selects the forecast branch in handlerMain.
                        msgMessage.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", result);
                        msgMessage.setData(bundle);
                        handlerMain.sendMessage(msgMessage);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
                parentActivity.stopRefreshing();
            }
        }).start();
    }

    /**
     * One hourly bar: the layout id it is found by, plus the values handlerMain stores for it and
     * showTag and turnHeight read back.
     */
    class ChartItem {
        public int layoutId;
        public String time = "";
        /**
         * height is the water level from the reply, shown in the label. view_height is the scaled
         * pixel height for the bar.
         */
        public float height = 0.0f;
        public float view_height = 0.0f;

        public ChartItem(int layoutId) {
            this.layoutId = layoutId;
        }
    }


}
