/*
 * Shows the image whose address arrives in the url extra, loaded into a zoomable PhotoView through
 * ImageLoad.Show. The close button finishes the activity.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.photoview.PhotoView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class PhotoActivity extends BaseActivity {
    String tag = "PhotoActivity";
    String urlStr = "";
    PhotoView pv;
    Button btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        mContext = this;
        try {
            MiStatInterface.recordCountEvent("界面", "图片查看");
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            urlStr = getIntent().getStringExtra("url");
            pv = (PhotoView) findViewById(R.id.pv);
            // The image is requested right after the view is found, so the close button works
            // while it is still loading.
            ImageLoad.Show(mContext, urlStr, pv);

            btn_close = (Button) findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }
}
