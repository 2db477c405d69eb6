/*
 * Lets the user choose a port near the current location. A worker thread sends the latitude and
 * longitude to the "get_port_location" service. A successful JSON reply goes to the UI handler as
 * a message with what 0. The handler rebuilds the list, and tapping an item returns its name under
 * the "port" extra and finishes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class TidePortActivity extends BaseActivity {
    LinearLayout layout_ports;
    String tag="TidePortActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is used later by the handler to inflate list items.
        mContext=this;
        setContentView(R.layout.activity_tideport);
        iniNav(1,1,1,"港口位置");
        try {
            MiStatInterface.recordCountEvent("界面","潮汐港口");
            layout_ports=(LinearLayout)findViewById(R.id.layout_ports);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try{
                        JSONObject  param=new JSONObject();
                        // Reads StaticClass.location. If that throws, the thread only logs, and no
                        // list or dialog dismissal follows.
                        param.put("lat",StaticClass.location.getLatitude());
                        param.put("lng",StaticClass.location.getLongitude());

                        String rs=StaticClass.LoadDataByService("get_port_location","param",param.toString());
                        JSONObject result=new JSONObject(rs);

                        // Only a "success" reply is passed on. Any other reply leaves the list
                        // empty.
                        if(result.getString("result").equalsIgnoreCase("success")){
                            JSONObject datas=new JSONObject(rs);

                            Message msg=new Message();
                            msg.what=0;
                            msg.obj=datas;
                            handler.sendMessage(msg);
                        }
                        // Reached after both success and non-success replies, but not when an
                        // earlier step throws.
                        dismissProgressDialog();
                    }
                    catch (Exception e){
                        Logs.addLog(tag,e);
                    }
                }
            }).start();
        }catch (Exception e){
            Logs.addLog(tag,e);
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread, where the views may be changed.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message m){
            super.handleMessage(m);
            try {
                if(m.what==0){
                    JSONObject result=(JSONObject)m.obj;
                    JSONArray portlist=result.getJSONArray("datas");

                    // Clearing first makes a repeated message replace the list instead of adding
                    // to it.
                    layout_ports.removeAllViews();
                    for(int i=0;i<portlist.length();i++){
                        // Declared final so the click listener below can capture the port name.
                        final String port=portlist.getString(i);

                        View item= LayoutInflater.from(mContext).inflate(R.layout.layout_portitem,null);
                        ((TextView)item.findViewById(R.id.txt_port)).setText(port);

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent();
                                intent.putExtra("port",port);
                                // Hands the port name back to the caller with result code 0.
                                setResult(0,intent);
                                finish();
                            }
                        });
                        layout_ports.addView(item);
                    }
                }
            }catch (Exception e){
                Logs.addLog(tag,e);
            }
        }
    };
}
