/*
 * Opens the address passed in the "url" intent extra in an embedded WebView and keeps link
 * navigation inside it. After each page loads, the page's title replaces the bar title when it has
 * a real one. Back first walks the WebView's history and leaves the screen only when there is
 * nothing left to go back to.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * Shows the page of the "url" extra in a WebView; links open inside it, Back steps back through
 * its history first.
 */
public class WebActivity extends BaseActivity {
    String tag = "WebActivity";
    WebView web_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mContext = this;
        iniNav(1, 1, 1, "资讯");

        try {
            MiStatInterface.recordCountEvent("界面", "网页");
            // This is null when the starter passed no extra; it is checked below before loading.
            String url = getIntent().getStringExtra("url");

            web_main = (WebView) findViewById(R.id.web_main);
            WebSettings settings = web_main.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Wide viewport together with overview mode lays pages out at their intended width and
            // zooms out to fit the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            web_main.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links stay in this WebView instead of opening the system browser.
                    view.loadUrl(url);
                    // Returning true tells the WebView the load was handled here, so no other app
                    // is asked to open the link.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    // Only a real title replaces the bar text. A null or empty title, or one equal
                    // to the URL, leaves the previous title, such as "资讯".
                    if (title != null && !title.equalsIgnoreCase("") && !title.equalsIgnoreCase(url)) {
                        ((TextView) findViewById(R.id.txt_nav_title)).setText(title);
                    }
                }
            });
            if (url != null && !url.equalsIgnoreCase("")) {
                web_main.loadUrl(url);
            } else {
                MessageBox("网址为空");
            }

            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // web_main is null if onCreate failed before finding it, and then Back behaves as usual.
        // Returning true consumes the key, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_main != null && web_main.canGoBack()) {
            web_main.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
