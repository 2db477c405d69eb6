/*
 * Builds the discover tab: it inflates the layout and binds eleven rows to one shared click
 * listener, which opens activities, AppConnect offer walls or browser pages. Some rows are hidden
 * by a config flag, an admin check or the channel. A points listener remembers the first total
 * AppConnect reports. When a later total differs, it shows a thank-you message and asks the
 * server, on a worker thread, for one day of VIP. parentActivity must be set before loadData runs,
 * because loadData uses it.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseFragment;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;
import cn.waps.AppListener;
import cn.waps.UpdatePointsListener;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;

public class Tab3Activity extends BaseFragment {
    MainActivity parentActivity;
    LinearLayout layout_news,layout_mmimg,layout_mmpic,layout_loc,layout_lotter,layout_app,layout_game,layout_suggest;
    LinearLayout layout_tb1,layout_tb2,layout_tb3;

    private String tag="Tab3Activity";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must stay before loadData at the end of the try block, which calls startRefreshing on
        // this reference.
        parentActivity=(MainActivity)getActivity(mContext);
        View view=inflater.inflate(R.layout.activity_tab3,container, false);
        // If anything inside throws, the error is only logged, and the view is still returned with
        // whatever wiring was done up to that point.
        try {
            MiStatInterface.recordCountEvent("界面","发现");

            layout_news = (LinearLayout) view.findViewById(R.id.layout_news);
            layout_mmimg = (LinearLayout) view.findViewById(R.id.layout_mmimg);
            layout_mmpic = (LinearLayout) view.findViewById(R.id.layout_mmpic);
            layout_loc = (LinearLayout) view.findViewById(R.id.layout_loc);
            layout_lotter = (LinearLayout) view.findViewById(R.id.layout_lotter);
            layout_suggest = (LinearLayout) view.findViewById(R.id.layout_suggest);
            layout_game = (LinearLayout) view.findViewById(R.id.layout_game);
            layout_app = (LinearLayout) view.findViewById(R.id.layout_app);

            layout_tb1 = (LinearLayout) view.findViewById(R.id.layout_tb1);
            layout_tb2 = (LinearLayout) view.findViewById(R.id.layout_tb2);
            layout_tb3 = (LinearLayout) view.findViewById(R.id.layout_tb3);

            // All eleven rows share clickListener, which tells them apart by view id.
            layout_news.setOnClickListener(clickListener);
            layout_mmimg.setOnClickListener(clickListener);
            layout_mmpic.setOnClickListener(clickListener);
            layout_loc.setOnClickListener(clickListener);
            layout_lotter.setOnClickListener(clickListener);
            layout_suggest.setOnClickListener(clickListener);
            layout_game.setOnClickListener(clickListener);
            layout_app.setOnClickListener(clickListener);

            layout_tb1.setOnClickListener(clickListener);
            layout_tb2.setOnClickListener(clickListener);
            layout_tb3.setOnClickListener(clickListener);

            // Each time an offer wall closes, the points total is fetched again, so the listener
            // can compare it with the stored baseline.
            AppConnect.getInstance(mContext).setOffersCloseListener(new AppListener() {
                @Override
                public void onOffersClose() {
                    AppConnect.getInstance(mContext).getPoints(updatePointsListener);
                }
            });

            loadData();

            // Admins always see the row; other users see it only when the config value is "1",
            // compared case-insensitively. A non-admin with mm_img "0" gets the row set to GONE.
            if (StaticClass.isAdmin()!=true && !StaticClass.config.get("mm_img").equalsIgnoreCase("1"))
                layout_mmimg.setVisibility(View.GONE);

            if (StaticClass.isAdmin()!=true && !StaticClass.config.get("mm_pic").equalsIgnoreCase("1"))
                layout_mmpic.setVisibility(View.GONE);

            // This channel value hides the three offer-wall rows: game, suggest and app.
            if(StaticClass.channel.equalsIgnoreCase("xiaomi")){
                layout_suggest.setVisibility(View.GONE);
                layout_game.setVisibility(View.GONE);
                layout_app.setVisibility(View.GONE);
            }

        }catch (Exception e){
            Logs.addLog(tag,e);
        }
        return view;
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Gives press feedback: the background changes now, and a Handler created on the main
            // thread restores white 300 ms later.
            view.setBackgroundResource(R.color.mainwhrite2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundResource(R.color.white);
                }
            },300);

            switch (view.getId()){
                case R.id.layout_news:
                    Intent intent_news=new Intent(mContext,NewsActivity.class);
                    startActivity(intent_news);
                    break;
                case R.id.layout_mmimg:
                    Intent intent_mmimg=new Intent(mContext,MMImgActivity.class);
                    startActivity(intent_mmimg);
                    break;
                case R.id.layout_mmpic:
                    Intent intent_mmpic=new Intent(mContext,MMPicActivity.class);
                    startActivity(intent_mmpic);
                    break;
                case R.id.layout_loc:
                    Intent intent_loc=new Intent(mContext,LocActivity.class);
                    startActivity(intent_loc);
                    break;
                case R.id.layout_lotter:
                    Intent intent_lotter=new Intent(mContext,LotterActivity.class);
                    startActivity(intent_lotter);
                    break;
                case R.id.layout_game:
                    // The current total is requested before each offer wall opens, so the first
                    // callback can set the baseline in points.
                    AppConnect.getInstance(mContext).getPoints(updatePointsListener);
                    AppConnect.getInstance(mContext).showGameOffers(mContext,"waves");
                    break;
                case R.id.layout_suggest:
                    AppConnect.getInstance(mContext).getPoints(updatePointsListener);
                    AppConnect.getInstance(mContext).showOffers(mContext,"waves");
                    break;
                case R.id.layout_app:
                    AppConnect.getInstance(mContext).getPoints(updatePointsListener);
                    AppConnect.getInstance(mContext).showAppOffers(mContext,"waves");
                    break;

                case R.id.layout_tb1:
                    // Each of the three rows opens a fixed web page through
                    // StaticClass.openWebbrowser.
                    StaticClass.openWebbrowser(mContext,"https://mos.m.taobao.com/taokeapp/20181111ysppcjbkg?pid=YOUR_TAOBAO_PID");
                    break;
                case R.id.layout_tb2:
                    StaticClass.openWebbrowser(mContext,"https://mos.m.taobao.com/union/supercoupon?pid=YOUR_TAOBAO_PID");
                    break;
                case R.id.layout_tb3:
                    StaticClass.openWebbrowser(mContext,"https://mos.m.taobao.com/activity_newer?from=pub&pid=YOUR_TAOBAO_PID");
                    break;
            }
        }
    };

    /**
     * Zero means no baseline has been stored yet.
     */
    int points=0;
    UpdatePointsListener updatePointsListener=new UpdatePointsListener() {
        @Override
        public void getUpdatePoints(String currencyName, int pointTotal) {
            // Trace: a first callback with 120 stores 120. A later callback with 150 differs, so
            // the message and the VIP request follow. points stays 120, so another 150 triggers
            // again. A first total of 0 leaves points at 0, and the next report becomes the
            // baseline.
            if(points==0) {
                points = pointTotal;
            }
            else{
                if (points != pointTotal) {
                    MessageBox("感谢支持,赠送一天会员");

                    // The service call runs on a worker thread, off the UI thread. Looper.prepare
                    // gives that thread a Looper, which Android requires before a Handler is
                    // created there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try{
                                JSONObject  param=new JSONObject();
                                param.put("userid",StaticClass.user.userid);
                                param.put("imei",StaticClass.imei);
                                // Sent as the string "1", with the user id and IMEI, to the
                                // "uset_addvip" service.
                                param.put("days","1");

                                String rs=StaticClass.LoadDataByService("uset_addvip","param",param.toString());
                                // A reply that is not JSON, or has no "result" key, throws here
                                // and is logged.
                                JSONObject result=new JSONObject(rs);

                                if(result.getString("result").equalsIgnoreCase("success")){

                                }
                            }catch (Exception e){
                                Logs.addLog(tag,e);
                            }
                        }
                    }).start();
                }

            }

        }

        // Failures are ignored, so the baseline in points is left as it was.
        @Override
        public void getUpdatePointsFailed(String error) {
        }
    } ;

    /**
     * Starts the parent's refresh indicator and stops it after 1000 ms. Nothing is fetched here.
     */
    public void loadData(){
        parentActivity.startRefreshing();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parentActivity.stopRefreshing();
            }
        },1000);
    }
}
