/*
 * Hosts four tab fragments, kept in StaticClass.tab1 to tab4, and switches between them from a
 * bottom bar. The tabs share one pull-to-refresh layout, scroll view, scroll-to-top button and
 * forum button. onCreate stores the screen size, device id and this activity in StaticClass,
 * restores or creates the tabs, wires the bar and buttons, shows the tab that tabIndex names
 * through iniTab and starts auto login on a worker thread. A pull calls loadData on the tab that
 * tabIndex names. Back asks for confirmation before clearing the cache and exiting the app.
 */
package cn.wellevex.seawave;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.CacheFile;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.SysApplication;
import cn.waps.AppConnect;

import com.baoyz.widget.PullRefreshLayout;
import com.wanpu.pay.PayConnect;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class MainActivity extends BaseActivity {
    private String tag = "MainActivity";

    //tab
    int tabIndex = 0;
    /**
     * Bar views for each position: tab k's layout, icon and label. iniTab recolors them from
     * tabIndex, which only the four bar clicks set, to a value from 0 to 3.
     */
    RelativeLayout layout_tab1, layout_tab2, layout_tab3, layout_tab4;
    ImageView img_tab1, img_tab2, img_tab3, img_tab4;
    TextView txt_tab1, txt_tab2, txt_tab3, txt_tab4;
    //自动登陆重试次数
    int reTry = 0;
    //下拉刷新
    public PullRefreshLayout layout;
    //智能滚动
    public SmartScrollView scroll;
    /**
     * Shared by all tabs. iniTab decides per tab whether this button and the forum button are
     * shown.
     */
    public ImageView btn_scrolltop;
    //论坛
    public ImageView btn_forum;
    /**
     * Saved state from onCreate, which is null on a fresh start and used only to look up saved tab
     * fragments.
     */
    Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Stored statically so code outside this activity can use this activity as its context.
        StaticClass.mContext = mContext;
        //保存状态，用于恢复tab
        bundle = savedInstanceState;
        try {
            MiStatInterface.recordCountEvent("界面", "主页");
            //获取屏幕尺寸
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics d = new DisplayMetrics();
            display.getMetrics(d);
            // Screen size in pixels, kept in StaticClass for other code to read.
            StaticClass.screenWidth = d.widthPixels;
            StaticClass.screenHeight = d.heightPixels;
            //小米检测更新
            XiaomiUpdateAgent.update(mContext);
            //记录IMEI
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission. Without it the IMEI stays unset (so the
            // auto login fails) and the rest of setup, the tabs included, still runs.
            try {
                StaticClass.imei = telephonyManager.getDeviceId();
            } catch (SecurityException ex) {
                Logs.addLog(tag, ex);
            }
            //下拉刷新
            layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            // listen refresh event
            layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //刷新
                    switch (tabIndex) {
                    // Each case refreshes only the tab on screen. tabIndex is always between 0 and
                    // 3, because only the bar clicks change it.
                    case 0:
                        StaticClass.tab1.loadData();
                        break;
                    case 1:
                        StaticClass.tab2.loadData();
                        break;
                    case 2:
                        StaticClass.tab3.loadData();
                        break;
                    case 3:
                        StaticClass.tab4.loadData();
                        break;
                    }
                }
            });
            //tab布局转换：onSaveInstanceState keeps only the shown tab; the others are made anew
            if (bundle != null) {
                // Looks the fragment up under the same key that onSaveInstanceState writes, its
                // simple class name.
                StaticClass.tab1 = (Tab1Activity) getSupportFragmentManager().getFragment(bundle, "Tab1Activity");
            }
            // A tab is created fresh when there is no saved state or nothing was saved under its
            // key, which is the case for every tab not on screen at save time.
            if (bundle == null || StaticClass.tab1 == null) {
                StaticClass.tab1 = new Tab1Activity();
            }
            if (bundle != null) {
                StaticClass.tab2 = (Tab2Activity) getSupportFragmentManager().getFragment(bundle, "Tab2Activity");
            }
            if (bundle == null || StaticClass.tab2 == null) {
                StaticClass.tab2 = new Tab2Activity();
            }
            if (bundle != null) {
                StaticClass.tab3 = (Tab3Activity) getSupportFragmentManager().getFragment(bundle, "Tab3Activity");
            }
            if (bundle == null || StaticClass.tab3 == null) {
                StaticClass.tab3 = new Tab3Activity();
            }
            if (bundle != null) {
                StaticClass.tab4 = (Tab4Activity) getSupportFragmentManager().getFragment(bundle, "Tab4Activity");
            }
            if (bundle == null || StaticClass.tab4 == null) {
                StaticClass.tab4 = new Tab4Activity();
            }
            // Every tab, restored or new, gets this activity as its context.
            StaticClass.tab1.mContext = mContext;
            StaticClass.tab2.mContext = mContext;
            StaticClass.tab3.mContext = mContext;
            StaticClass.tab4.mContext = mContext;
            //tab按钮
            layout_tab1 = (RelativeLayout) findViewById(R.id.layout_tab1);
            layout_tab2 = (RelativeLayout) findViewById(R.id.layout_tab2);
            layout_tab3 = (RelativeLayout) findViewById(R.id.layout_tab3);
            layout_tab4 = (RelativeLayout) findViewById(R.id.layout_tab4);
            img_tab1 = (ImageView) findViewById(R.id.img_tab1);
            img_tab2 = (ImageView) findViewById(R.id.img_tab2);
            img_tab3 = (ImageView) findViewById(R.id.img_tab3);
            img_tab4 = (ImageView) findViewById(R.id.img_tab4);
            txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
            txt_tab2 = (TextView) findViewById(R.id.txt_tab2);
            txt_tab3 = (TextView) findViewById(R.id.txt_tab3);
            txt_tab4 = (TextView) findViewById(R.id.txt_tab4);
            layout_tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = 0;
                    iniTab();
                }
            });
            layout_tab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = 1;
                    iniTab();
                }
            });
            layout_tab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = 2;
                    iniTab();
                }
            });
            layout_tab4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = 3;
                    iniTab();
                }
            });
            //智能滚动
            scroll = (SmartScrollView) findViewById(R.id.scroll);
            btn_scrolltop = (ImageView) findViewById(R.id.btn_scrolltop);
            btn_scrolltop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the shared scroll view to its top, whichever tab is shown.
                    scroll.fullScroll(ScrollView.FOCUS_UP);
                }
            });
            //论坛
            btn_forum = (ImageView) findViewById(R.id.btn_forum);
            btn_forum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ForumAddActivity.class);
                    startActivity(intent);
                }
            });
            //绘制tab
            iniTab();
            //loaddata
            loadData();
            //插屏
            AppConnect.getInstance(mContext).setCrashReport(true);//允许app崩溃时获取崩溃日志
            // Ad setup runs after the first tab and the auto login are started. An exception
            // earlier in onCreate skips it.
            AppConnect.getInstance(mContext).initPopAd(mContext);
            //渠道
            MiStatInterface.recordCountEvent("APP渠道", StaticClass.channel);
        } catch (SecurityException ex) {
            // Both catches only log, so a failure partway through leaves later views unwired.
            Logs.addLog(tag, ex);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存tab：only a tab in the fragment manager can be saved, under the name onCreate reads
        Fragment[] tabs = {StaticClass.tab1, StaticClass.tab2, StaticClass.tab3, StaticClass.tab4};
        // For example, when tab 2 is on screen, only tab2 is added, so the bundle gets just the
        // key "Tab2Activity". tabIndex is not saved, so after recreation iniTab shows the first
        // tab.
        for (Fragment tab : tabs) {
            if (tab != null && tab.isAdded()) {
                // The key is the class's simple name and must match the string literals in
                // onCreate. Renaming a tab class would stop it from being restored.
                getSupportFragmentManager().putFragment(outState, tab.getClass().getSimpleName(), tab);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad and pay connections are closed only when this activity is destroyed.
        try {
            //互动广告
            AppConnect.getInstance(mContext).close();
            //支付
            PayConnect.getInstance(mContext).close();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    //tab
    public void iniTab() {
        // Each case sets the selected tab's icon to its "_2" image and its label to tab_color1,
        // and every other tab to "_1" and tab_color0.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (tabIndex) {
        case 0:
            // On tabs 0 and 1 the scroll-to-top button is INVISIBLE, so it keeps its space. On
            // tabs 2 and 3 it is GONE. The forum button is visible only on tab 1.
            btn_scrolltop.setVisibility(View.INVISIBLE);
            btn_forum.setVisibility(View.GONE);
            //显示
            img_tab1.setImageResource(R.mipmap.tab_1_2);
            img_tab2.setImageResource(R.mipmap.tab_2_1);
            img_tab3.setImageResource(R.mipmap.tab_3_1);
            img_tab4.setImageResource(R.mipmap.tab_4_1);
            //颜色
            txt_tab1.setTextColor(getResources().getColor(R.color.tab_color1));
            txt_tab2.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab3.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab4.setTextColor(getResources().getColor(R.color.tab_color0));
            //内容
            ft.replace(R.id.layout_main, StaticClass.tab1).commit();
            break;
        case 1:
            btn_scrolltop.setVisibility(View.INVISIBLE);
            btn_forum.setVisibility(View.VISIBLE);
            //显示
            img_tab1.setImageResource(R.mipmap.tab_1_1);
            img_tab2.setImageResource(R.mipmap.tab_2_2);
            img_tab3.setImageResource(R.mipmap.tab_3_1);
            img_tab4.setImageResource(R.mipmap.tab_4_1);
            //颜色
            txt_tab1.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab2.setTextColor(getResources().getColor(R.color.tab_color1));
            txt_tab3.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab4.setTextColor(getResources().getColor(R.color.tab_color0));
            //内容
            ft.replace(R.id.layout_main, StaticClass.tab2).commit();
            break;
        case 2:
            btn_scrolltop.setVisibility(View.GONE);
            btn_forum.setVisibility(View.GONE);
            //显示
            img_tab1.setImageResource(R.mipmap.tab_1_1);
            img_tab2.setImageResource(R.mipmap.tab_2_1);
            img_tab3.setImageResource(R.mipmap.tab_3_2);
            img_tab4.setImageResource(R.mipmap.tab_4_1);
            //颜色
            txt_tab1.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab2.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab3.setTextColor(getResources().getColor(R.color.tab_color1));
            txt_tab4.setTextColor(getResources().getColor(R.color.tab_color0));
            //内容
            ft.replace(R.id.layout_main, StaticClass.tab3).commit();
            break;
        case 3:
            btn_scrolltop.setVisibility(View.GONE);
            btn_forum.setVisibility(View.GONE);
            //显示
            img_tab1.setImageResource(R.mipmap.tab_1_1);
            img_tab2.setImageResource(R.mipmap.tab_2_1);
            img_tab3.setImageResource(R.mipmap.tab_3_1);
            img_tab4.setImageResource(R.mipmap.tab_4_2);
            //颜色
            txt_tab1.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab2.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab3.setTextColor(getResources().getColor(R.color.tab_color0));
            txt_tab4.setTextColor(getResources().getColor(R.color.tab_color1));
            //内容
            ft.replace(R.id.layout_main, StaticClass.tab4).commit();
            break;
        }
    }

    //开始刷新
    public void startRefreshing() {
        // Posted to the view so a worker thread can call it. The change to the spinner runs on the
        // main thread.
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

    @Override
    public void onBackPressed() {
        // Back never goes straight to the default handling. It always opens the exit dialog first.
        dialog();
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //清理缓存
                cacheSolve();
                // The cache is cleared before the dialog closes, and the activity finishes before
                // SysApplication exits the app.
                dialog.dismiss();
                finish();
                SysApplication.getInstance().exit();// 退出
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //缓存处理
    private void cacheSolve() {
        //清理缓存
        MessageBox("清理缓存");
        // The message is shown first, and then the cache files are cleared.
        CacheFile.Clear(mContext);
    }

    //自动登陆
    private void loadData() {
        // Auto login runs off the main thread, and its result is only used to decide whether to
        // retry.
        Thread LoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                //自动登陆
                Boolean flag = StaticClass.autoLogin();
                //错误重试
                if (flag == false) {
                    // reTry starts at 0, so failures with counts 0 through 5 each retry, raising
                    // it to 6. That makes at most six retries, seven attempts in all, before
                    // "超出重试次数" is shown.
                    if (reTry <= 5) {
                        reTry++;
                        MessageBox("正在重试" + reTry);
                        // The retry starts a new thread rather than looping, after the count and
                        // its message, so the new thread reads the updated count.
                        loadData();
                    } else {
                        MessageBox("超出重试次数");
                    }
                }
            }
        });
        LoadThread.start();
    }
}
