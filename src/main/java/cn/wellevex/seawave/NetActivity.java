/*
 * Shows a one-button screen for a lost connection. The button checks the connection with
 * StaticClass.isConnected. If it is up, the button opens FirstActivity and closes this screen. If
 * not, it queues a message on the handler, and the handler shows a short toast.
 */
package cn.wellevex.seawave;

import android.app.Activity;
import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.ToastUtils;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class NetActivity extends Activity {
    String tag = "NetActivity";
    Context mContext;
    Button btn_net;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net);

        mContext = this;

        try {
            MiStatInterface.recordCountEvent("界面", "网络问题");
            btn_net = (Button) findViewById(R.id.btn_net);
            btn_net.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StaticClass.isConnected(mContext)) {
                        Intent intent = new Intent(mContext, FirstActivity.class);
                        startActivity(intent);
                        // Finishing here removes this screen, so Back from FirstActivity does not
                        // come back to it.
                        finish();
                    } else {
                        MessageBox("网络未连接");
                    }
                }
            });
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * Wraps the text in a Message with what 0, which is the only code handleMessage acts on. The
     * handler was created during construction, on the main thread, so the toast is shown there
     * whichever thread calls this.
     */
    public void MessageBox(String msg) {
        Message msg1 = new Message();
        msg1.what = 0;
        msg1.obj = msg;
        handler.sendMessage(msg1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Messages with any other what value are ignored.
                if (msg.what == 0) {
                    String text = (String) msg.obj;
                    ToastUtils.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Logs.addLog(tag, e);
            }
        }
    };
}
