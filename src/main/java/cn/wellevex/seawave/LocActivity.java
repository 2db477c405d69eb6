/*
 * Shows a map with the device's own location and overlays two kinds of markers fetched from a
 * service: ports and users. At startup, and each time the camera stops moving, loadData clears all
 * markers and starts two background threads. Each thread calls its service and, on a "success"
 * result, forwards the raw JSON to handler with what 0 for ports or 1 for users. The handler is
 * created with the activity, so it runs on the main thread; it reads the current visible bounds
 * and adds a marker only for entries inside them. The activity's lifecycle methods forward each
 * call to the MapView.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocActivity extends BaseActivity {
    /**
     * Map widget. Its lifecycle methods must be driven from the activity's matching methods, as
     * the overrides at the end do.
     */
    MapView mapView;
    String tag = "LocActivity";
    /**
     * Map controller taken from mapView in onCreate. It is null before that, so loadData, the
     * worker threads and handler all depend on onCreate having reached this point.
     */
    AMap map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc);
        mContext = this;


        try {
            MiStatInterface.recordCountEvent("界面", "附近的人");

            mapView = (MapView) findViewById(R.id.map);
            // The map view has to receive onCreate with the saved state before getMap is used, so
            // it can restore itself.
            mapView.onCreate(savedInstanceState);

            map = mapView.getMap();

            //定位
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // Interval is in milliseconds, so 100000 refreshes the own-location dot every 100
            // seconds.
            myLocationStyle.interval(100000);
            map.setMyLocationStyle(myLocationStyle);
            map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

            //加载当前区域的标注
            map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Reloading only when the camera settles, not in onCameraChange, means a drag
                    // or zoom triggers one pair of service calls instead of one pair per animation
                    // frame.
                    loadData();
                }

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }
            });


            // Initial load for the starting view. Later views are covered by the camera listener.
            loadData();

        } catch (Exception ex) {
            // Any setup failure is only logged, and the screen stays in whatever state it reached.
            Logs.addLog(tag, ex);
        }
    }

    /**
     * 加载标注
     */
    private void loadData() {
        // Clearing first removes markers from the previous view. The two loads then run
        // independently, so port and user markers can arrive in either order.
        map.clear();

        //加载港口
        loadPortData();

        //加载用户
        loadUserData();
    }


    /**
     * 加载港口
     */
    private void loadPortData() {
        // The service call blocks, so it runs on a new thread. The reply reaches the UI through
        // handler with what 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();


                try {

                    JSONObject obj = new JSONObject();

                    // The port request sends an empty JSON object and no area. Ports are limited
                    // to the visible area only later, in the handler.
                    String data = StaticClass.LoadDataByService("get_portlocation", "param", obj.toString());

                    obj = new JSONObject(data);
                    String result = obj.getString("result");
                    // Only a result of "success", in any letter case, is forwarded. Any other
                    // result, or an exception, leaves no port markers for this view.
                    if (result.equalsIgnoreCase("success")) {

                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        // The whole response string is passed, and the handler parses it a second
                        // time.
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }).start();

    }


    /**
     * 加载用户
     */
    private void loadUserData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                //获取区域
                LatLngBounds ll = map.getProjection().getVisibleRegion().latLngBounds;

                try {


                    JSONObject obj = new JSONObject();

                    // The request carries the visible rectangle as its southwest corner (suffix 1)
                    // and its northeast corner (suffix 2).
                    obj.put("latitude1", ll.southwest.latitude);
                    obj.put("longitude1", ll.southwest.longitude);
                    obj.put("latitude2", ll.northeast.latitude);
                    obj.put("longitude2", ll.northeast.longitude);


                    String data = StaticClass.LoadDataByService("get_userlocation", "param", obj.toString());

                    obj = new JSONObject(data);
                    String result = obj.getString("result");
                    if (result.equalsIgnoreCase("success")) {

                        Message msg = new Message();
                        // what 1 tells the handler to read user fields rather than port fields.
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }
            }
        }).start();
    }

    /**
     * 数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //获取区域
            LatLngBounds ll = map.getProjection().getVisibleRegion().latLngBounds;

            switch (msg.what) {
                case 0:
                    try {
                        String dataStr = msg.getData().getString("data");

                        JSONObject obj = new JSONObject(dataStr);

                        JSONArray datas = obj.getJSONArray("datas");

                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);

                            // getString throws on a missing key. The catch below then skips all
                            // remaining ports in this reply, not just the faulty one.
                            String name = dataObj.getString("port");
                            String portid = dataObj.getString("portid");
                            String lng = dataObj.getString("longitude");
                            String lat = dataObj.getString("latitude");

                            Bundle b = new Bundle();

                            b.putString("type", "港口");
                            b.putString("name", name);
                            b.putString("portid", portid);
                            b.putString("longitude", lng);
                            b.putString("latitude", lat);


                            //加入标注
                            if (Double.parseDouble(lat) >= ll.southwest.latitude && Double.parseDouble(lat) <= ll.northeast.latitude && Double.parseDouble(lng) >= ll.southwest.longitude && Double.parseDouble(lng) <= ll.northeast.longitude) {
                                // Reached only if the latitude lies between the southwest and
                                // northeast latitudes and the longitude between their longitudes,
                                // edges included. For example, with bounds 30 to 31 and 120 to
                                // 121, an entry at 30.5, 121.2 is skipped.
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                                markerOptions.title(name).snippet(name);
                                markerOptions.draggable(false);
                                // The icon bitmap is decoded from resources again for every
                                // marker.
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_port));
                                markerOptions.icon(bitmapDescriptor);
                                markerOptions.setFlat(true);
                                map.addMarker(markerOptions);
                            }
                        }
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                    break;

                case 1:
                    try {
                        String dataStr = msg.getData().getString("data");

                        JSONObject obj = new JSONObject(dataStr);

                        JSONArray datas = obj.getJSONArray("datas");

                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);

                            // Each user entry needs all seven keys. One missing key throws and
                            // stops the rest of the users from being drawn.
                            String name = dataObj.getString("usernamecn");
                            String position = dataObj.getString("position");
                            String lng = dataObj.getString("longitude");
                            String lat = dataObj.getString("latitude");

                            String userid = dataObj.getString("userid");
                            String headimg = dataObj.getString("headimg");
                            String isvip = dataObj.getString("isvip");

                            Bundle b = new Bundle();


                            b.putString("type", "用户");
                            b.putString("name", name);
                            b.putString("position", position);
                            b.putString("longitude", lng);
                            b.putString("latitude", lat);
                            b.putString("userid", userid);

                            b.putString("headimg", headimg);

                            b.putString("isvip", isvip);

                            if (Double.parseDouble(lat) >= ll.southwest.latitude && Double.parseDouble(lat) <= ll.northeast.latitude && Double.parseDouble(lng) >= ll.southwest.longitude && Double.parseDouble(lng) <= ll.northeast.longitude) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                                markerOptions.title(name).snippet(name);
                                markerOptions.draggable(false);

                                // Only the string "1" selects the VIP icon. Any other value, such
                                // as "0" or an empty string, gets the ordinary user icon.
                                if (isvip.equalsIgnoreCase("1")) {
                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_user_vip));

                                    markerOptions.icon(bitmapDescriptor);
                                } else {
                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_user));

                                    markerOptions.icon(bitmapDescriptor);
                                }


                                markerOptions.setFlat(true);
                                map.addMarker(markerOptions);
                            }
                        }
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each override calls the base method first, then forwards the same lifecycle step to
        // mapView so the map pauses, resumes, saves and releases along with the screen.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
