/*
 * Covers TideActivity opened from MainActivity's btn_view. It checks the title, table, chart and
 * marker for the current location's day, the day buttons and calendar picks with their VIP limit,
 * chart thinning and axis bounds, the deviation dialog that shifts times, and shutdown without a
 * fix or a login. Expected values come from tideOf, which asks the service with here() as the port
 * and day(n) as the date. openTide must see a location and chart data first. After pick or
 * deviation, shows or a new chart data object is awaited before anything is asserted.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.necer.calendar.Miui10Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cn.wellevex.classes.StaticClass;

public class TideTest extends AppRun {
    /**
     * VIP question text, also used by TidePortTest.
     */
    static final String VIP_ASK = "该功能仅限VIP用户使用，是否开通VIP？";

    /** Home btn_view → today's tide: title, chart, table, marker; day buttons and free calendar days reload, others ask for VIP. */
    @Test
    public void tideTableFromHome() throws Exception {
        TideActivity tide = openTide(startApp());
        JSONObject today = tideOf(here(), day(0));
        assertEquals("青岛港 " + day(0) + " 潮汐表", text(tide.getWindow().getDecorView(), R.id.txt_nav_title));
        assertEquals(today.getString("chinesedate") + " " + today.getString("wavetype"), text(tide.getWindow().getDecorView(), R.id.txt_date));
        assertTable(tide, today, 0);
        ILineDataSet set = chart(tide).getData().getDataSetByIndex(0);
        JSONArray h = today.getJSONArray("height");
        // For a non-VIP user the set holds the two padding ends plus fewer than 24 hours, so it
        // has more than 2 and fewer than 26 entries.
        assertTrue(set.getEntryCount() > 2 && set.getEntryCount() < 26);
        // Inner entries skip the two padding ends. Each x is an hour index into height, and y must
        // equal that hour's value exactly.
        for (int i = 1; i < set.getEntryCount() - 1; i++) {
            Entry e = set.getEntryForIndex(i);
            assertEquals(h.getDouble((int) e.getX()), e.getY(), 0);
        }
        // Highlighting entry 1's x fills the marker: the hour as HH:00 and the height as the float
        // y.
        Entry e = set.getEntryForIndex(1);
        chart(tide).highlightValue(e.getX(), 0);
        assertEquals(String.format("时间：%02d:00", (int) e.getX()), markerText(tide, R.id.txt_time));
        assertEquals("高度：" + e.getY(), markerText(tide, R.id.txt_height));

        // The chosen day button turns maindarkblue, and btn_day1 goes back to mainblue. Both are
        // read from ColorDrawable backgrounds.
        tide.findViewById(R.id.btn_day2).performClick();
        assertTrue(shows(tide, day(1)));
        assertTable(tide, tideOf(here(), day(1)), 0);
        assertEquals(tide.getResources().getColor(R.color.maindarkblue),
                ((ColorDrawable) tide.findViewById(R.id.btn_day2).getBackground()).getColor());
        assertEquals(tide.getResources().getColor(R.color.mainblue),
                ((ColorDrawable) tide.findViewById(R.id.btn_day1).getBackground()).getColor());

        // Yesterday opens freely. Day 5 asks for VIP, and the title stays on yesterday.
        pick(tide, day(-1));
        assertTrue(shows(tide, day(-1)));
        assertTable(tide, tideOf(here(), day(-1)), 0);

        pick(tide, day(5));
        pump(500);
        assertEquals(VIP_ASK, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shows(tide, day(-1)));
    }

    /** ends padded with the wrapped last/first hour, non-VIP curve keeps only extrema, axis bounds out to 50s; VIP gets every hour and any day; a day with fewer highs/lows hides the spare rows. */
    @Test
    public void chartPaddingThinningAxisBoundAndVipDays() throws Exception {
        TideActivity tide = openTide(startApp());
        JSONArray h = tideOf(here(), day(0)).getJSONArray("height");
        List<Float> xs = xs(chart(tide));
        List<Float> expected = new ArrayList<Float>();
        // Expected x values: -1 and 24 for padding, and between them each hour that is a peak or a
        // trough against its neighbours, wrapping 23 to 0. Example: 100, 120, 110 keeps the middle
        // hour. On a flat top of two equal hours only the second is kept, since only it has prev
        // <= cur and cur > next.
        expected.add(-1f);
        for (int j = 0; j < 24; j++) {
            double prev = h.getDouble((j + 23) % 24), cur = h.getDouble(j), next = h.getDouble((j + 1) % 24);
            if ((prev <= cur && cur > next) || (prev >= cur && cur < next)) expected.add((float) j);
        }
        expected.add(24f);
        assertEquals(expected, xs);
        ILineDataSet set = chart(tide).getData().getDataSetByIndex(0);
        // The padding values wrap: the left end copies hour 23, the right end hour 0.
        assertEquals(h.getDouble(23), set.getEntryForIndex(0).getY(), 0);
        assertEquals(h.getDouble(0), set.getEntryForIndex(set.getEntryCount() - 1).getY(), 0);
        // Axis top: max plus 20, rounded down to a multiple of 50, plus one step of 50. Example:
        // max 312 gives floor(332 / 50) = 6, so the top is 350 with 8 labels. max starts at 0.
        double max = 0;
        for (int j = 0; j < 24; j++) max = Math.max(max, h.getDouble(j));
        float top = (float) ((Math.floor((max + 20) / 50) + 1) * 50);
        YAxis axis = chart(tide).getAxisLeft();
        assertEquals(top, axis.getAxisMaximum(), 0);
        assertEquals(0f, axis.getAxisMinimum(), 0);
        assertEquals((int) top / 50 + 1, axis.getLabelCount());

        pick(tide, day(5));
        pump(500);
        assertEquals(VIP_ASK, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        vip();
        assertTrue(StaticClass.autoLogin());
        pick(tide, day(5));
        assertTrue(shows(tide, day(5)));
        // VIP keeps every hour: 26 entries with x from -1 to 24, so index 14 is hour 13.
        List<Float> all = xs(chart(tide));
        assertEquals(26, all.size());
        for (int i = 0; i < 26; i++) assertEquals(i - 1, all.get(i), 0);
        JSONArray h5 = tideOf(here(), day(5)).getJSONArray("height");
        assertEquals(h5.getDouble(13), chart(tide).getData().getDataSetByIndex(0).getEntryForIndex(14).getY(), 0);
        // Searches days 6 to 59 for a day with a fourth high or low followed by a day without one.
        // full is shown first so the fourth row is visible before fewer is picked.
        String full = null, fewer = null;
        for (int k = 6; fewer == null && k < 60; k++) {
            if (!tideOf(here(), day(k - 1)).getString("type4").isEmpty() && tideOf(here(), day(k)).getString("type4").isEmpty()) {
                full = day(k - 1);
                fewer = day(k);
            }
        }
        pick(tide, full);
        assertTrue(shows(tide, full));
        pick(tide, fewer);
        assertTrue(shows(tide, fewer));
        assertTable(tide, tideOf(here(), fewer), 0);
        assertEquals(View.GONE, tide.findViewById(R.id.layout_table4).getVisibility());
    }

    /** the deviation dialog stores sign/hours/minutes, shifts table (past midnight too), chart and marker, reopens prefilled, zero and reset store 0, a new screen restores it. */
    @Test
    public void deviationDialogStoredAndApplied() throws Exception {
        vip();
        MainActivity main = startApp();
        TideActivity tide = openTide(main);
        JSONObject today = tideOf(here(), day(0));

        // Type 1 with 1 h 30 min stores sign 1 and shifts table and chart by +1.5 hours, so the
        // padding -1 becomes 0.5 and hour 0 becomes 1.5.
        AlertDialog dlg = deviation(tide, 1, "1", "30");
        assertFalse(dlg.isShowing());
        assertTrue(waitFor(() -> "误差调整已生效".equals(lastToast()), 5000));
        assertSettings("1", "1", "30");
        assertTable(tide, today, 1.5);
        assertEquals(0.5f, xs(chart(tide)).get(0), 0);
        assertEquals(1.5f, xs(chart(tide)).get(1), 0);
        // 14.5 is hour 13 plus 1.5, shown as 14:30 with hour 13's height.
        chart(tide).highlightValue(14.5f, 0);
        assertEquals("时间：14:30", markerText(tide, R.id.txt_time));
        assertEquals("高度：" + (float) today.getJSONArray("height").getDouble(13), markerText(tide, R.id.txt_height));

        tide.findViewById(R.id.btn_ajust).performClick();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((Spinner) dlg.findViewById(R.id.sp_type)).getSelectedItemPosition());
        assertEquals("1", ((EditText) dlg.findViewById(R.id.edt_hour)).getText().toString());
        assertEquals("30", ((EditText) dlg.findViewById(R.id.edt_minute)).getText().toString());
        ((EditText) dlg.findViewById(R.id.edt_hour)).setText("");
        dlg.findViewById(R.id.btn_ok).performClick();
        assertTrue(dlg.isShowing());
        assertSettings("1", "1", "30");
        dlg.dismiss();

        // Adding 23 hours pushes times past midnight, and assertTable wraps them.
        deviation(tide, 1, "23", "0");
        assertTable(tide, today, 23);

        // Type 0 with -3 hours stores all zeros and clears the shift.
        deviation(tide, 0, "-3", "0");
        assertSettings("0", "0", "0");
        assertTable(tide, today, 0);

        // Type 0 with 10 minutes stores sign -1, and times move back by 10 minutes.
        deviation(tide, 0, "0", "10");
        assertSettings("-1", "0", "10");
        assertTable(tide, today, -10 / 60.0);

        TideActivity again = openTide(main);
        assertTable(again, today, -10 / 60.0);
        // In a second TideActivity from the same main, hour 13 less 10 minutes sits at about
        // 12.83. Highlighting 12.8 selects it, shown as 12:50.
        chart(again).highlightValue(12.8f, 0);
        assertEquals("时间：12:50", markerText(again, R.id.txt_time));
        again.findViewById(R.id.btn_ajust).performClick();
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, ((Spinner) dlg.findViewById(R.id.sp_type)).getSelectedItemPosition());
        // A new LineData object shows that the reset was applied.
        LineData before = chart(again).getData();
        dlg.findViewById(R.id.btn_reset).performClick();
        assertTrue(waitFor(() -> chart(again).getData() != before, 5000));
        assertTrue(waitFor(() -> "已重置误差调整".equals(lastToast()), 5000));
        assertSettings("0", "0", "0");
        assertTable(again, today, 0);
    }

    /** without a location fix the tide screen's loading dialog still closes; without a login its retries end with the screen. */
    @Test
    public void noFixClosesDialogAndLoginRetriesEndWithScreen() {
        // No last GPS location, no user and an empty imei. The TideActivity thread count taken
        // before the click is the baseline.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = startApp();
        StaticClass.user = null;
        StaticClass.imei = "";
        int before = threadsOf(TideActivity.class);
        main.findViewById(R.id.btn_view).performClick();
        // The intent that main started is used to build the TideActivity by hand. Its dialog must
        // be null 500 after setup.
        ActivityController<TideActivity> tide = Robolectric.buildActivity(TideActivity.class, started(main, 3000)).setup();
        pump(500);
        assertNull(tide.get().dialog);
        tide.pause().stop().destroy();
        // After destroy, the TideActivity thread count must fall back to the baseline within
        // 12000.
        assertTrue(waitFor(() -> threadsOf(TideActivity.class) == before, 12000));
    }

    private TideActivity openTide(MainActivity main) {
        assertTrue(waitFor(() -> StaticClass.location != null, 5000));
        main.findViewById(R.id.btn_view).performClick();
        TideActivity tide = (TideActivity) follow(main, 5000);
        assertTrue(waitFor(() -> chart(tide).getData() != null, 5000));
        return tide;
    }

    /**
     * Opens the dialog, sets the type position, hour and minute, and clicks OK. Then waits until
     * the chart's LineData object is replaced, and returns the dialog so callers can check that it
     * closed.
     */
    private AlertDialog deviation(TideActivity tide, int type, String hour, String minute) {
        LineData before = chart(tide).getData();
        tide.findViewById(R.id.btn_ajust).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dlg.findViewById(R.id.sp_type)).setSelection(type);
        ((EditText) dlg.findViewById(R.id.edt_hour)).setText(hour);
        ((EditText) dlg.findViewById(R.id.edt_minute)).setText(minute);
        dlg.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(() -> chart(tide).getData() != before, 5000));
        return dlg;
    }

    /**
     * Reads the three stored deviation keys as strings.
     */
    private void assertSettings(String sign, String hour, String minute) {
        assertEquals(sign, StaticClass.stHelper.GetSetting("deviation"));
        assertEquals(hour, StaticClass.stHelper.GetSetting("deviation_hour"));
        assertEquals(minute, StaticClass.stHelper.GetSetting("deviation_minute"));
    }

    /**
     * Rows whose type is empty are skipped, so their visibility is not checked here.
     */
    private void assertTable(TideActivity tide, JSONObject d, double shift) throws Exception {
        int[] rows = {R.id.layout_table1, R.id.layout_table2, R.id.layout_table3, R.id.layout_table4};
        int[] types = {R.id.txt_table_type1, R.id.txt_table_type2, R.id.txt_table_type3, R.id.txt_table_type4};
        int[] times = {R.id.txt_table_time1, R.id.txt_table_time2, R.id.txt_table_time3, R.id.txt_table_time4};
        int[] heights = {R.id.txt_table_height1, R.id.txt_table_height2, R.id.txt_table_height3, R.id.txt_table_height4};
        View root = tide.getWindow().getDecorView();
        for (int n = 0; n < 4; n++) {
            String type = d.getString("type" + (n + 1));
            if (type.isEmpty()) continue;
            assertEquals(View.VISIBLE, root.findViewById(rows[n]).getVisibility());
            assertEquals(type, text(root, types[n]));
            String[] t = d.getString("time" + (n + 1)).split(":");
            // The time becomes minutes plus shift hours, rounded, then wrapped into one day.
            // Example: 22:40 with shift 1.5 gives 1360 + 90 = 1450, which wraps to 10, shown as
            // 00:10. 00:05 with -10/60 gives -5 + 1440 = 1435, shown as 23:55.
            int m = (int) Math.round(Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]) + shift * 60);
            m = (m + 24 * 60) % (24 * 60);
            assertEquals(String.format("%02d:%02d", m / 60, m % 60), text(root, times[n]));
            assertEquals(d.getString("height" + (n + 1)), text(root, heights[n]));
        }
    }

    /**
     * The date must sit inside the title with a space on each side.
     */
    private boolean shows(TideActivity tide, String date) {
        return waitFor(() -> text(tide.getWindow().getDecorView(), R.id.txt_nav_title).contains(" " + date + " "), 5000);
    }

    /**
     * Calls the calendar's day-change callback directly. Its month is zero-based, so LocalDate's
     * month value is lowered by 1.
     */
    private void pick(TideActivity tide, String date) {
        LocalDate d = LocalDate.parse(date);
        Miui10Calendar calendar = (Miui10Calendar) tide.findViewById(R.id.calendar);
        calendar.onSelectedDayChange(calendar, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    private String markerText(TideActivity tide, int id) {
        return ((TextView) chart(tide).getMarker().findViewById(id)).getText().toString();
    }

    private static LineChart chart(TideActivity tide) {
        return (LineChart) tide.findViewById(R.id.chart_tide);
    }

    private static List<Float> xs(LineChart chart) {
        List<Float> out = new ArrayList<Float>();
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i).getX());
        return out;
    }

    /**
     * The location's latitude and longitude joined by a comma, passed as the port to the service.
     */
    private static String here() {
        return StaticClass.location.getLatitude() + "," + StaticClass.location.getLongitude();
    }

    private static String day(int plus) {
        return LocalDate.now().plusDays(plus).toString();
    }

    /**
     * Static so TidePortTest can share it. Sends get_waves_port_data with port and date in the
     * param JSON and parses the reply as one JSON object.
     */
    static JSONObject tideOf(String port, String date) throws Exception {
        return new JSONObject(StaticClass.LoadDataByService("get_waves_port_data", "param",
                new JSONObject().put("port", port).put("date", date).toString()));
    }
}
