/*
 * Tests of the home tab's tide chart, weather panel, daily sign-in and news rows. Each test
 * compares the views with answers fetched from the service through ask, using the same parameters
 * the app uses. Many views are numbered in their id names (layout_main0 to layout_main23,
 * txt_tide0_0 and so on), so getId and byName build the name and resolve it at run time. The first
 * test also checks that the location fix is uploaded, and that a saved location is reused on a
 * later start with no fix.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.WeatherView;

public class HomeTest extends AppRun {

    /**
     * getIdentifier returns 0 for an unknown name, so findViewById then gives null and the test
     * fails when the view is used.
     */
    private int getId(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View byName(View root, String name) {
        return root.findViewById(getId(name));
    }

    /**
     * The height passes through Float.valueOf, so the expected text uses float formatting: "2"
     * becomes "2.0", while "1.5" stays "1.5".
     */
    private static String tag(JSONObject tide, int hour) throws Exception {
        return "时间：" + tide.getJSONArray("time").getString(hour) + " 高度："
                + Float.valueOf(tide.getJSONArray("height").getString(hour));
    }

    // fix -> user_location and get_waves_data -> header, bars scaled in the order of their heights off both edges, high/low rows, tag on touch; saved location on the next start
    @Test
    public void tideBarsForMyLocation() throws Exception {
        startApp();
        View root = StaticClass.tab1.getView();
        // The info line starting with 农历 marks that the tide data has arrived.
        assertTrue(waitFor(() -> text(root, R.id.txt_info).startsWith("农历"), 5000));
        // The service is asked with the same date and LAT/LNG fix the app used, so both answers
        // match.
        JSONObject tide = ask("get_waves_data", new JSONObject().put("date", StaticClass.date).put("lat", LAT).put("lng", LNG).toString());
        assertEquals(tide.getString("place") + " " + tide.getString("date"), text(root, R.id.txt_place));
        assertEquals(tide.getString("chinesedate") + " " + tide.getString("wavetype"), text(root, R.id.txt_info));

        JSONArray heights = tide.getJSONArray("height");
        // lo ends as the index of the lowest hour; the strict < keeps the first hour on ties.
        int lo = 0;
        float chart = root.findViewById(R.id.layout_main).getLayoutParams().height;
        int[] bars = new int[24];
        for (int i = 0; i < 24; i++) {
            if (heights.getDouble(i) < heights.getDouble(lo)) lo = i;
            bars[i] = ((ViewGroup) byName(root, "layout_main" + i)).getChildAt(0).getLayoutParams().height;
            // Every bar keeps at least 30 px from the bottom and from the top of the chart.
            assertTrue("bar " + i, bars[i] >= 30 && bars[i] <= chart - 30);
        }
        // Ordering check: a strictly lower height never gets a taller bar. Equal heights may
        // differ by rounding, so they are not compared.
        for (int i = 0; i < 24; i++)
            for (int j = 0; j < 24; j++)
                if (heights.getDouble(i) < heights.getDouble(j)) assertTrue(i + " below " + j, bars[i] <= bars[j]);

        for (int row = 0; row < 4; row++) {
            String type = tide.getString("type" + (row + 1));
            // An empty type means the service has no fourth (or third) tide for the day, and that
            // row is not checked.
            if (type.isEmpty()) continue;
            assertEquals(tide.getString("time" + (row + 1)), text(root, getId("txt_tide" + row + "_0")));
            assertEquals(tide.getString("height" + (row + 1)), text(root, getId("txt_tide" + row + "_2")));
            assertEquals(type, text(root, getId("txt_tide" + row + "_3")));
            ImageView icon = (ImageView) byName(root, "img_tide" + row + "_1");
            // The icon must load, and not fall back to the error image.
            assertTrue(waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.img_glide_error, 5000));
        }

        // A touch on the lowest hour's column shows the tag with that hour's time and height.
        byName(root, "layout_main" + lo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_tag).getVisibility());
        assertEquals(tag(tide, lo), text(root, R.id.txt_tag));
        root.findViewById(R.id.row_tide2).performClick();
        // Tapping the second tide row moves the tag to that tide's hour, taken from the hour part
        // of time2: "14:30" gives hour 14.
        assertEquals(tag(tide, Integer.parseInt(tide.getString("time2").split(":")[0])), text(root, R.id.txt_tag));

        String me = StaticClass.user.userid;
        // The query box is 0.005 degrees on each side of the fix, so it contains the uploaded
        // position.
        JSONObject box = new JSONObject().put("latitude1", LAT - 0.005).put("longitude1", LNG - 0.005)
                .put("latitude2", LAT + 0.005).put("longitude2", LNG + 0.005);
        assertTrue(waitFor(() -> {
            JSONArray users = ask("get_userlocation", box.toString()).getJSONArray("datas");
            for (int i = 0; i < users.length(); i++)
                if (users.getJSONObject(i).getString("userid").equals(me)) return users.getJSONObject(i).getString("position").equals("山东省 青岛市");
            return false;
        }, 5000));

        // With no GPS fix on the next start, the header must still show the place from the saved
        // location, with today's date.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        View again = startApp().getWindow().getDecorView();
        assertTrue(waitFor(() -> text(again, R.id.txt_place).equals(tide.getString("place") + " " + StaticClass.date), 5000));
    }

    // get_weather -> place, time, temperature, AQI text and shape; get_weather_forcast -> five rows, icons, WeatherView
    @Test
    public void weatherAndForecast() throws Exception {
        View root = startApp().getWindow().getDecorView();
        // The last forecast cell and the AQI are filled last, so they mark that both requests are
        // done.
        assertTrue(waitFor(() -> !text(root, R.id.txt_wea_temp2_4).isEmpty() && !text(root, R.id.txt_wea_aqi).isEmpty(), 5000));
        assertEquals("青岛", text(root, R.id.txt_wea_place));
        assertTrue(text(root, R.id.txt_wea_upatetime).matches("\\d\\d:\\d\\d更新"));
        assertEquals("20", text(root, R.id.txt_wea_temp));
        assertEquals("多云", text(root, R.id.txt_wea_weather));
        assertEquals("65", text(root, R.id.txt_wea_aqi));
        assertEquals("良", text(root, R.id.txt_wea_quality));
        LinearLayout aqi = (LinearLayout) root.findViewById(R.id.layout_wea_aqi);
        // For the fixture's AQI of 65 the panel background is shape_aqi1.
        assertEquals(R.drawable.shape_aqi1, shadowOf(aqi.getBackground()).getCreatedFromResId());

        JSONArray days = ask("get_weather_forcast", "{\"citycode\":\"101120201\"}").getJSONArray("datas");
        // These are the expected icons for the five fixture days, in order.
        int[] icons = {R.mipmap.wea7, R.mipmap.wea15, R.mipmap.wea11, R.mipmap.wea22, R.mipmap.wea13};
        int[] day = new int[5], night = new int[5];
        for (int i = 0; i < 5; i++) {
            JSONObject d = days.getJSONObject(i);
            // temp2 is the day temperature and is shown in txt_wea_temp1_; temp1 is the night
            // temperature and is shown in txt_wea_temp2_.
            day[i] = d.getInt("temp2");
            night[i] = d.getInt("temp1");
            assertEquals(d.getString("temp2") + "℃", text(root, getId("txt_wea_temp1_" + i)));
            assertEquals(d.getString("temp1") + "℃", text(root, getId("txt_wea_temp2_" + i)));
            assertEquals(d.getString("wea"), text(root, getId("txt_wea_weather_" + i)));
            assertEquals(d.getString("wforce"), text(root, getId("txt_wea_wind1_" + i)));
            assertEquals(d.getString("wpower"), text(root, getId("txt_wea_wind2_" + i)));
            // A line break is put before the full-width parenthesis in each forecast date.
            assertEquals(d.getString("date").replace("（", "\n（"), text(root, getId("txt_wea_date_" + i)));
            ImageView img = (ImageView) byName(root, "txt_wea_img_" + i);
            assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        WeatherView chart = (WeatherView) root.findViewById(R.id.view_weather);
        // The chart's private arrays are read by reflection and compared as strings, so a mismatch
        // prints both sets of values.
        assertEquals(java.util.Arrays.toString(day), java.util.Arrays.toString((int[]) field(chart, "tempDay")));
        assertEquals(java.util.Arrays.toString(night), java.util.Arrays.toString((int[]) field(chart, "tempNight")));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // sign-in adds 2 points on the service once a day; not logged in says 未登录
    @Test
    public void dailySignIn() throws Exception {
        View root = startApp().getWindow().getDecorView();
        View sign = root.findViewById(R.id.txt_sign);
        assertEquals("签到", text(root, R.id.txt_sign));
        JSONObject login = new JSONObject().put("imei", IMEI);
        // The points are read through user_login with this device's IMEI, as a baseline for the +2
        // check.
        int before = ask("user_login", login.toString()).getInt("points");

        StaticClass.User user = StaticClass.user;
        // The user is removed only for this tap and put back, so the later sign-in runs as the
        // device's user.
        StaticClass.user = null;
        sign.performClick();
        pump(300);
        assertEquals("未登录", lastToast());
        StaticClass.user = user;

        sign.performClick();
        assertTrue(waitFor(() -> "已签到".equals(text(root, R.id.txt_sign)), 5000));
        assertEquals("签到成功获得2积分", lastToast());
        assertEquals(before + 2, ask("user_login", login.toString()).getInt("points"));

        // A fresh start reads the signed state from the service; tapping again must not add points
        // a second time.
        View again = startApp().getWindow().getDecorView();
        assertEquals("已签到", text(again, R.id.txt_sign));
        again.findViewById(R.id.txt_sign).performClick();
        pump(500);
        assertEquals(before + 2, ask("user_login", login.toString()).getInt("points"));
    }

    // home news rows (video: one big picture; others: abstract and three pictures); tap opens the page, "more" the news screen
    @Test
    public void homeNews() throws Exception {
        MainActivity main = startApp();
        LinearLayout news = (LinearLayout) main.findViewById(R.id.layout_news);
        JSONArray items = ask("news_list", "{}").getJSONArray("datas");
        // There is one row per news item, in the service's order.
        assertTrue(waitFor(() -> news.getChildCount() == items.length(), 5000));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            View row = news.getChildAt(i);
            boolean video = item.getString("kind").equals("视频");
            assertEquals(item.getString("title"), text(row, R.id.txt_title));
            assertEquals(video ? View.GONE : View.VISIBLE, row.findViewById(R.id.layout0).getVisibility());
            assertEquals(video ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout1).getVisibility());
            if (!video) assertEquals(item.getString("abstract"), text(row, R.id.txt_info));
            for (int img : video ? new int[]{R.id.img_main1} : new int[]{R.id.img_main0_0, R.id.img_main0_1, R.id.img_main0_2}) {
                ImageView view = (ImageView) row.findViewById(img);
                assertTrue(waitFor(() -> view.getDrawable() != null, 5000));
                assertTrue(shadowOf(view.getDrawable()).getCreatedFromResId() != R.mipmap.img_glide_error);
            }
        }
        // Item 2 opens WebActivity with that item's url.
        news.getChildAt(2).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(items.getJSONObject(2).getString("url"), web.getStringExtra("url"));
        main.findViewById(R.id.txt_morenews).performClick();
        assertTrue(follow(main, 1000) instanceof NewsActivity);
        // More news starts NewsActivity and nothing after it.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
