/*
 * Builds the "my" tab: it shows the signed-in user's avatar, nickname, VIP status and points from
 * StaticClass.user, and binds menu rows to settings, feedback, update, about and VIP screens.
 * onCreateView calls loadData and then iniView. onResume calls iniView again when the shared
 * StaticClass.refresh flag is set, then clears the flag. Avatar and name clicks lead to edit
 * screens for VIP users, to the VIP prompt for other users, and to a message when no login is
 * found.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseFragment;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.RoundImageView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class Tab4Activity extends BaseFragment {
    MainActivity parentActivity;
    RoundImageView img_headimg;
    TextView txt_username,txt_points;
    TextView txt_vip,txt_vipdate,btn_vip;
    LinearLayout menu_article,menu_callback,menu_update,menu_about,menu_setting,menu_vip;
    View view;

    private String tag="Tab4Activity";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must be set before loadData, which calls startRefreshing on it.
        parentActivity=(MainActivity)getActivity(mContext);
        view=inflater.inflate(R.layout.activity_tab4,container, false);
        try {
            MiStatInterface.recordCountEvent("界面","我的");
            // loadData starts the spinner first. It and iniView each queue a stopRefreshing 1000
            // ms later.
            loadData();
            iniView();
        }catch (Exception e){
            Logs.addLog(tag,e);
        }
        return view;
    }

    /**
     * Runs on create and again on a flagged resume. Each run looks up the views again and replaces
     * their listeners, because setOnClickListener keeps only the last listener.
     */
    private void iniView(){
        img_headimg=(RoundImageView) view.findViewById(R.id.img_headimg);
        txt_username=(TextView) view.findViewById(R.id.txt_username);

        img_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: no login shows a message, a VIP user opens HeadImgActivity, and
                // anyone else gets StaticClass.showVip.
                if(!StaticClass.isLogin()) {
                    MessageBox("未检测到用户信息");
                }
                else if(StaticClass.isVip()){
                    Intent intent=new Intent(mContext,HeadImgActivity.class);
                    startActivity(intent);
                }
                else{
                    StaticClass.showVip(mContext);
                }
            }
        });
        txt_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!StaticClass.isLogin()) {
                    MessageBox("未检测到用户信息");
                }
                else if(StaticClass.isVip()){
                    Intent intent=new Intent(mContext,NickNameActivity.class);
                    startActivity(intent);
                }
                else{
                    StaticClass.showVip(mContext);
                }
            }
        });

        txt_vip=(TextView)view.findViewById(R.id.txt_vip);
        txt_vipdate=(TextView)view.findViewById(R.id.txt_vipdate);
        // txt_vip, txt_vipdate, btn_vip and txt_points all share vipClickListener, which opens
        // VipActivity.
        txt_vip.setOnClickListener(vipClickListener);
        txt_vipdate.setOnClickListener(vipClickListener);

        btn_vip=(TextView)view.findViewById(R.id.btn_vip);
        btn_vip.setOnClickListener(vipClickListener);

        txt_points=(TextView)view.findViewById(R.id.txt_points);
        txt_points.setOnClickListener(vipClickListener);

        menu_vip=(LinearLayout)view.findViewById(R.id.menu_vip);
        menu_article=(LinearLayout)view.findViewById(R.id.menu_article);
        menu_callback=(LinearLayout)view.findViewById(R.id.menu_callback);
        menu_update=(LinearLayout)view.findViewById(R.id.menu_update);
        menu_about=(LinearLayout)view.findViewById(R.id.menu_about);
        menu_setting=(LinearLayout)view.findViewById(R.id.menu_setting);

        menu_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,VipActivity.class);
                startActivity(intent);
            }
        });

        menu_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,ZoneActivity.class);
                // Passes the current user's id as the "userid" extra to ZoneActivity.
                intent.putExtra("userid",StaticClass.user.userid);
                startActivity(intent);
            }
        });

        menu_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,QuestionActivity.class);
                startActivity(intent);
            }
        });

        menu_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts update checks through both SDKs, one after the other.
                XiaomiUpdateAgent.update(mContext);
                AppConnect.getInstance(mContext).checkUpdate(mContext);
            }
        });

        menu_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticClass.openWebbrowser(mContext,"http://www.tidesite.example");
            }
        });

        menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,SettingActivity.class);
                startActivity(intent);
            }
        });
        // Queues another spinner stop 1000 ms later each time iniView runs, including from
        // onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parentActivity.stopRefreshing();
            }
        },1000);

        // Set after the listeners and the spinner's stop: without a login StaticClass.user is null
        // and these throw.
        ImageLoad.Show(mContext,StaticClass.user.headimg,img_headimg);
        txt_username.setText(StaticClass.user.usernamecn);
        // An isvip of "1", compared case-insensitively, shows the VIP label in red with vipdate in
        // square brackets and hides btn_vip. Any other value shows the plain-user label, clears
        // the date and shows btn_vip.
        if(StaticClass.user.isvip.equalsIgnoreCase("1")){
            txt_vip.setText("VIP用户");
            txt_vip.setTextColor(getResources().getColor(R.color.red));
            txt_vipdate.setText("["+StaticClass.user.vipdate+"]");
            btn_vip.setVisibility(View.GONE);
        }else{
            txt_vip.setText("普通用户");
            txt_vipdate.setText("");
            btn_vip.setVisibility(View.VISIBLE);
        }
        btn_vip.setOnClickListener(vipClickListener);
        txt_points.setText(StaticClass.user.points);
    }

    View.OnClickListener vipClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(mContext,VipActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before iniView, so each set flag causes one rebuild at most.
        if(StaticClass.refresh){
            StaticClass.refresh=false;
            iniView();
        }
    }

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
