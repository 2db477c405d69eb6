/*
 * Checks the other-port flow on the tide screen. A VIP user opens TidePortActivity and sees the
 * port list. The tapped port is passed back to TideActivity, which reloads its title and first
 * table row for that port, for today and then tomorrow. Without VIP or a login no list opens.
 * openTide waits for a location and for chart data before returning. Expected rows come from
 * TideTest.tideOf for the same port and date.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.wellevex.classes.StaticClass;

public class TidePortTest extends AppRun {
    /** a VIP user's btn_otherplace lists ports nearest first; a tap returns "port" and the tide table reloads for it. */
    @Test
    public void otherPortReloadsTideTable() throws Exception {
        vip();
        TideActivity tide = openTide(startApp());
        tide.findViewById(R.id.btn_otherplace).performClick();
        TidePortActivity ports = (TidePortActivity) follow(tide, 5000);
        LinearLayout list = (LinearLayout) ports.findViewById(R.id.layout_ports);
        // The list fills in the background, so the count of 8 is awaited before each row's
        // txt_port is read.
        assertTrue(waitFor(() -> list.getChildCount() == 8, 5000));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 8; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_port)).getText().toString());
        assertEquals(Arrays.asList("青岛港", "连云港", "大连港", "吴淞", "定海", "厦门港", "赤湾", "北海港"), names);

        // Index 1 is 连云港. The tap finishes the screen at once with port in the result intent,
        // which is then handed back to tide with the same result code.
        list.getChildAt(1).performClick();
        assertTrue(ports.isFinishing());
        Intent result = shadowOf(ports).getResultIntent();
        assertEquals("连云港", result.getStringExtra("port"));
        shadowOf(tide).receiveResult(new Intent(tide, TidePortActivity.class), shadowOf(ports).getResultCode(), result);
        String today = LocalDate.now().toString();
        // The title is awaited as port, date and 潮汐表 joined by single spaces.
        assertTrue(waitFor(() -> ("连云港 " + today + " 潮汐表").equals(title(tide)), 5000));
        assertRow1(tide, TideTest.tideOf("连云港", today));

        // btn_day2 keeps the chosen port and moves to tomorrow.
        tide.findViewById(R.id.btn_day2).performClick();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertTrue(waitFor(() -> ("连云港 " + tomorrow + " 潮汐表").equals(title(tide)), 5000));
        assertRow1(tide, TideTest.tideOf("连云港", tomorrow));
    }

    /** btn_otherplace asks a non-VIP user to become VIP and says "未检测到用户信息" without a login; no port list opens. */
    @Test
    public void otherPortNeedsLoginAndVip() throws Exception {
        // No vip() call here, so the user that startApp logs in is not VIP and the click shows the
        // VIP question.
        TideActivity tide = openTide(startApp());
        tide.findViewById(R.id.btn_otherplace).performClick();
        assertEquals(TideTest.VIP_ASK, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(tide).getNextStartedActivity());

        // With StaticClass.user null the click only toasts.
        StaticClass.user = null;
        tide.findViewById(R.id.btn_otherplace).performClick();
        assertTrue(waitFor(() -> "未检测到用户信息".equals(lastToast()), 5000));
        assertNull(shadowOf(tide).getNextStartedActivity());
    }

    /**
     * Needs StaticClass.location before btn_view is clicked, and returns once the chart has data.
     */
    private TideActivity openTide(MainActivity main) {
        assertTrue(waitFor(() -> StaticClass.location != null, 5000));
        main.findViewById(R.id.btn_view).performClick();
        TideActivity tide = (TideActivity) follow(main, 5000);
        assertTrue(waitFor(() -> ((LineChart) tide.findViewById(R.id.chart_tide)).getData() != null, 5000));
        return tide;
    }

    private String title(TideActivity tide) {
        return text(tide.getWindow().getDecorView(), R.id.txt_nav_title);
    }

    /**
     * Compares the first row's type, time and height texts with the service values, with no time
     * shift.
     */
    private void assertRow1(TideActivity tide, JSONObject d) throws Exception {
        View root = tide.getWindow().getDecorView();
        assertEquals(d.getString("type1"), text(root, R.id.txt_table_type1));
        assertEquals(d.getString("time1"), text(root, R.id.txt_table_time1));
        assertEquals(d.getString("height1"), text(root, R.id.txt_table_height1));
    }
}
