/*
 * Plays the video whose address comes in the "url" intent extra, in a VideoView with standard
 * media controls. Non-VIP users also get a banner ad in the layout_ad container.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class VideoActivity extends BaseActivity {
    String tag="VideoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_video);
        try {
            iniNav(1,1,1,"播放视频");

            MiStatInterface.recordCountEvent("界面","播放视频");

            Bundle bundle = getIntent().getExtras();
            // If the extras or "url" are missing, this throws. The error is logged and no playback
            // or ad setup follows.
            String url=bundle.get("url").toString();

            VideoView videoView = (VideoView)findViewById(R.id.video);
            //设置视频控制器
            videoView.setMediaController(new MediaController(this));

            //设置视频路径
            videoView.setVideoPath(url);
            videoView.start();
            videoView.requestFocus();

            // The banner is shown only when StaticClass.isVip() is false.
            if(!StaticClass.isVip()){
                LinearLayout layoutBanner=(LinearLayout)findViewById(R.id.layout_ad);
                AppConnect.getInstance(mContext).showBannerAd(mContext, layoutBanner);
            }
        }catch (Exception e){
            Logs.addLog(tag,e);
        }
    }
}
