/*
 * Shows a one-day tide table and tide curve for either the device location or a chosen port,
 * fetched from a remote service for a date picked with four day buttons or a calendar view.
 * loadData sends the request on a worker thread and posts a successful reply to handler. The
 * handler stores the reply in objData, fills wavesTimes and wavesHeights, and calls iniChart.
 * iniChart builds the curve and calls iniTable, which reads up to four rows from objData. The
 * shared fields date, port and deviationValue steer every load, and a load runs only for VIP users
 * or dates listed in StaticClass.listFree.
 */
package cn.wellevex.seawave;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ChartMarkerView;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.necer.calendar.Miui10Calendar;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mContext, iniNav, MessageBox and the progress dialog helpers used
 * throughout this screen.
 */
public class TideActivity extends BaseActivity {
    String tag = "TideActivity";

    TextView btn_day0, btn_day1, btn_day2, btn_day3, btn_otherplace;
    LineChart chart_tide;

    /**
     * Empty means the request sends the device latitude and longitude; otherwise it holds the
     * value the port picker returned under the extra "port".
     */
    String port = "";
    /**
     * Date to load, written with a zero-padded month and day by every assignment here; the worker
     * thread reads it when it builds the request.
     */
    String date = "";
    Miui10Calendar calendar;

    /**
     * Signed shift in hours added to every tide time in both the chart and the table; -1.5 moves
     * every time 90 minutes earlier.
     */
    float deviationValue = 0;

    /**
     * Raw time strings in "HH:mm" form and height strings from the last reply, filled pairwise by
     * the handler.
     */
    ArrayList<String> wavesTimes, wavesHeights;
    /**
     * Chart points, with x in hours and y as heights, rebuilt by iniChart with one padded point at
     * each end.
     */
    double x[] = null;
    double y[] = null;
    /**
     * Copy of the final chart points keyed by x; the TreeMap keeps them ordered by time, and two
     * points with the same x keep only the later height.
     */
    Map<Float, Float> chartData = new TreeMap<Float, Float>();

    TextView txt_date;
    TextView btn_ajust;

    LinearLayout layout_table1, layout_table2, layout_table3, layout_table4;
    TextView txt_table_type1, txt_table_type2, txt_table_type3, txt_table_type4;
    TextView txt_table_time1, txt_table_time2, txt_table_time3, txt_table_time4;
    TextView txt_table_height1, txt_table_height2, txt_table_height3, txt_table_height4;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can update views from the reply that loadData posts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    // objData must be set before iniChart runs, because iniChart calls iniTable,
                    // which reads the four table rows from this object.
                    objData = (JSONObject) msg.obj;

                    String place = objData.getString("place");
                    String placename = objData.getString("placename");
                    String date = objData.getString("date");
                    String day = objData.getString("chinesedate");
                    String wavetype = objData.getString("wavetype");
                    // With no chosen port the title uses the reply's place field; with a chosen
                    // port it uses placename instead.
                    if (port.equalsIgnoreCase("")) {
                        iniNav(1, 1, 1, place + " " + date + " 潮汐表");
                    } else {
                        iniNav(1, 1, 1, placename + " " + date + " 潮汐表");
                    }
                    txt_date.setText(day + " " + wavetype);

                    JSONArray times = objData.getJSONArray("time");
                    JSONArray heights = objData.getJSONArray("height");
                    wavesTimes = new ArrayList<String>();
                    wavesHeights = new ArrayList<String>();
                    // The loop runs over the times array and indexes heights with the same i, so
                    // the reply must carry at least as many heights as times; a shorter heights
                    // array throws here, the exception is logged, and the old chart stays.
                    for (int i = 0; i < times.length(); i++) {
                        String time = times.get(i).toString();
                        String height = heights.get(i).toString();
                        wavesTimes.add(time);
                        wavesHeights.add(height);
                    }

                    iniChart();
                }
            } catch (Exception e) {
                Logs.addLog(tag, e);
            }
        }
    };

    boolean onClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext must be set before anything below runs, because the dialogs, the spinner
        // adapter, the VIP prompt, the ad call and the chart marker all take it.
        mContext = this;
        setContentView(R.layout.activity_tide);
        iniNav(1, 1, 1, "潮汐表");

        try {
            MiStatInterface.recordCountEvent("界面", "潮汐页面");

            chart_tide = (LineChart) findViewById(R.id.chart_tide);
            btn_day0 = (TextView) findViewById(R.id.btn_day0);
            btn_day1 = (TextView) findViewById(R.id.btn_day1);
            btn_day2 = (TextView) findViewById(R.id.btn_day2);
            btn_day3 = (TextView) findViewById(R.id.btn_day3);
            btn_otherplace = (TextView) findViewById(R.id.btn_otherplace);

            // Each day button computes its date from today's clock: day0 is yesterday, day1 today,
            // day2 tomorrow and day3 two days ahead. It then moves the calendar, highlights itself
            // and reloads.
            btn_day0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar0 = Calendar.getInstance();
                    // Calendar.add rolls across month and year ends, so on the first day of a
                    // month this gives the last day of the month before.
                    calendar0.add(Calendar.DATE, -1);
                    String year0 = String.valueOf(calendar0.get(Calendar.YEAR));
                    String month0 = String.valueOf(calendar0.get(Calendar.MONTH) + 1);
                    String day0 = String.valueOf(calendar0.get(Calendar.DAY_OF_MONTH));
                    // The month is taken from Calendar.MONTH plus 1 because that field counts from
                    // 0. Month 3 and day 7 are padded to "03" and "07".
                    date = year0 + "-" + (month0.length() == 1 ? "0" + month0 : month0) + "-" + (day0.length() == 1 ? "0" + day0 : day0);
                    calendar.jumpDate(date);
                    iniButton(0);
                    loadData();
                }
            });

            btn_day1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar0 = Calendar.getInstance();
                    String year0 = String.valueOf(calendar0.get(Calendar.YEAR));
                    String month0 = String.valueOf(calendar0.get(Calendar.MONTH) + 1);
                    String day0 = String.valueOf(calendar0.get(Calendar.DAY_OF_MONTH));
                    date = year0 + "-" + (month0.length() == 1 ? "0" + month0 : month0) + "-" + (day0.length() == 1 ? "0" + day0 : day0);
                    calendar.jumpDate(date);
                    iniButton(1);
                    loadData();
                }
            });

            btn_day2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.add(Calendar.DATE, 1);
                    String year0 = String.valueOf(calendar0.get(Calendar.YEAR));
                    String month0 = String.valueOf(calendar0.get(Calendar.MONTH) + 1);
                    String day0 = String.valueOf(calendar0.get(Calendar.DAY_OF_MONTH));
                    date = year0 + "-" + (month0.length() == 1 ? "0" + month0 : month0) + "-" + (day0.length() == 1 ? "0" + day0 : day0);
                    calendar.jumpDate(date);
                    iniButton(2);
                    loadData();
                }
            });

            btn_day3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.add(Calendar.DATE, 2);
                    String year0 = String.valueOf(calendar0.get(Calendar.YEAR));
                    String month0 = String.valueOf(calendar0.get(Calendar.MONTH) + 1);
                    String day0 = String.valueOf(calendar0.get(Calendar.DAY_OF_MONTH));
                    date = year0 + "-" + (month0.length() == 1 ? "0" + month0 : month0) + "-" + (day0.length() == 1 ? "0" + day0 : day0);
                    calendar.jumpDate(date);
                    iniButton(3);
                    loadData();
                }
            });

            btn_otherplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing another port needs a logged-in VIP user. The picker is started with
                    // request code 0, which onActivityResult checks before it reads the port.
                    if (!StaticClass.isLogin()) {
                        MessageBox("未检测到用户信息");
                    } else {
                        if (!StaticClass.isVip()) {
                            StaticClass.showVip(mContext);
                        } else {
                            Intent tidePort = new Intent(mContext, TidePortActivity.class);
                            startActivityForResult(tidePort, 0);
                        }
                    }
                }
            });

            Calendar calendar1 = Calendar.getInstance();
            String year1 = String.valueOf(calendar1.get(Calendar.YEAR));
            String month1 = String.valueOf(calendar1.get(Calendar.MONTH) + 1);
            String day1 = String.valueOf(calendar1.get(Calendar.DAY_OF_MONTH));
            // The initial date is today, in the same padded format the day buttons use.
            date = year1 + "-" + (month1.length() == 1 ? "0" + month1 : month1) + "-" + (day1.length() == 1 ? "0" + day1 : day1);

            layout_table1 = (LinearLayout) findViewById(R.id.layout_table1);
            layout_table2 = (LinearLayout) findViewById(R.id.layout_table2);
            layout_table3 = (LinearLayout) findViewById(R.id.layout_table3);
            layout_table4 = (LinearLayout) findViewById(R.id.layout_table4);

            txt_table_type1 = (TextView) findViewById(R.id.txt_table_type1);
            txt_table_type2 = (TextView) findViewById(R.id.txt_table_type2);
            txt_table_type3 = (TextView) findViewById(R.id.txt_table_type3);
            txt_table_type4 = (TextView) findViewById(R.id.txt_table_type4);

            txt_table_time1 = (TextView) findViewById(R.id.txt_table_time1);
            txt_table_time2 = (TextView) findViewById(R.id.txt_table_time2);
            txt_table_time3 = (TextView) findViewById(R.id.txt_table_time3);
            txt_table_time4 = (TextView) findViewById(R.id.txt_table_time4);

            txt_table_height1 = (TextView) findViewById(R.id.txt_table_height1);
            txt_table_height2 = (TextView) findViewById(R.id.txt_table_height2);
            txt_table_height3 = (TextView) findViewById(R.id.txt_table_height3);
            txt_table_height4 = (TextView) findViewById(R.id.txt_table_height4);

            // All rows stay hidden until iniTable shows the ones the reply fills.
            layout_table1.setVisibility(View.GONE);
            layout_table2.setVisibility(View.GONE);
            layout_table3.setVisibility(View.GONE);
            layout_table4.setVisibility(View.GONE);

            calendar = (Miui10Calendar) findViewById(R.id.calendar);
            calendar.jumpDate(date);
            // Every date change the calendar view reports reloads that date. The callback's
            // parameter is also named date and hides the field, so the field is written through
            // TideActivity.this.
            calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
                @Override
                public void onCalendarDateChanged(NDate date, boolean isClick) {
                    String year = String.valueOf(date.localDate.getYear());
                    // getMonthOfYear already counts from 1, so no plus 1 is needed here, unlike
                    // the java.util.Calendar code above.
                    String month = String.valueOf(date.localDate.getMonthOfYear());
                    String day = String.valueOf(date.localDate.getDayOfMonth());
                    TideActivity.this.date = year + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day);
                    loadData();
                }

                @Override
                public void onCalendarStateChanged(boolean isMonthState) {

                }
            });

            txt_date = (TextView) findViewById(R.id.txt_date);

            btn_ajust = (TextView) findViewById(R.id.btn_ajust);
            btn_ajust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The deviation dialog is built anew on each press. The spinner's position
                        // 0 means earlier and position 1 means later.
                        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        View viewDialog = View.inflate(mContext, R.layout.layout_deviation, null);

                        final Spinner sp_type = (Spinner) viewDialog.findViewById(R.id.sp_type);
                        final EditText edt_hour = (EditText) viewDialog.findViewById(R.id.edt_hour);
                        final EditText edt_minute = (EditText) viewDialog.findViewById(R.id.edt_minute);
                        Button btn_reset = (Button) viewDialog.findViewById(R.id.btn_reset);
                        Button btn_ok = (Button) viewDialog.findViewById(R.id.btn_ok);
                        String[] arr_type = new String[]{"向前", "向后"};
                        ArrayAdapter adapter_div = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, arr_type);
                        sp_type.setAdapter(adapter_div);
                        sp_type.setSelection(0);

                        btn_reset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reset stores type 0 with zero hours and minutes, clears the
                                    // live shift, and reloads so the chart and table return to the
                                    // service times.
                                    StaticClass.stHelper.PutSetting("deviation", "0");
                                    StaticClass.stHelper.PutSetting("deviation_hour", "0");
                                    StaticClass.stHelper.PutSetting("deviation_minute", "0");
                                    deviationValue = 0;
                                    dialog.dismiss();
                                    MessageBox("已重置误差调整");
                                    loadData();
                                } catch (Exception e) {
                                    Logs.addLog(tag, e);
                                }
                            }
                        });

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Position 0 maps to -1 so times move earlier; position 1 maps
                                    // to +1 so they move later.
                                    int type = sp_type.getSelectedItemPosition() == 0 ? -1 : 1;
                                    // Empty or non-numeric text makes parseFloat throw. The
                                    // exception is logged, nothing is saved, and the dialog stays
                                    // open.
                                    float hour = Float.parseFloat(edt_hour.getText().toString());
                                    float minute = Float.parseFloat(edt_minute.getText().toString());
                                    // Negative entries count as zero, and when both hours and
                                    // minutes are zero the type becomes 0, so no shift is applied.
                                    if (hour <= 0) {
                                        hour = 0;
                                    }
                                    if (minute <= 0) {
                                        minute = 0;
                                    }
                                    if (hour == 0 && minute == 0) {
                                        type = 0;
                                    }
                                    StaticClass.stHelper.PutSetting("deviation", String.valueOf(type));
                                    // The stored hour and minute are floored, while deviationValue
                                    // below uses the typed fractions. Entering 1.5 hours shifts by
                                    // 1.5 hours now, but only by 1 hour once the value is read
                                    // back in onCreate.
                                    StaticClass.stHelper.PutSetting("deviation_hour", String.valueOf((int) Math.floor(hour)));
                                    StaticClass.stHelper.PutSetting("deviation_minute", String.valueOf((int) Math.floor(minute)));

                                    if (type != 0) {
                                        // Later by 2 hours and 30 minutes gives 1 * (2 + 30/60) =
                                        // 2.5; earlier with the same inputs gives -2.5.
                                        deviationValue = type * (hour + minute / 60f);
                                    } else {
                                        deviationValue = 0;
                                    }
                                    dialog.dismiss();
                                    MessageBox("误差调整已生效");
                                    loadData();
                                } catch (Exception e) {
                                    Logs.addLog(tag, e);
                                }
                            }
                        });

                        // The dialog is prefilled from stored settings only when a nonzero type
                        // was saved. Otherwise the spinner stays at position 0 and the fields keep
                        // their layout defaults.
                        if (!StaticClass.stHelper.GetSetting("deviation").equalsIgnoreCase("")) {
                            int type = Integer.parseInt(StaticClass.stHelper.GetSetting("deviation"));
                            if (type != 0) {
                                if (type <= 0) {
                                    sp_type.setSelection(0);
                                } else {
                                    sp_type.setSelection(1);
                                }
                                edt_hour.setText(String.valueOf((int) Math.floor(Float.parseFloat(StaticClass.stHelper.GetSetting("deviation_hour")))));
                                edt_minute.setText(String.valueOf((int) Math.floor(Float.parseFloat(StaticClass.stHelper.GetSetting("deviation_minute")))));
                            }
                        }

                        dialog.setView(viewDialog);
                        dialog.show();
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });

            // Restores the saved shift before the first loadData, so the first chart already uses
            // it; an empty setting leaves deviationValue at 0.
            if (!StaticClass.stHelper.GetSetting("deviation").equalsIgnoreCase("")) {
                int type = Integer.parseInt(StaticClass.stHelper.GetSetting("deviation"));
                if (type != 0) {
                    deviationValue = type * (Float.parseFloat(StaticClass.stHelper.GetSetting("deviation_hour")) + Float.parseFloat(StaticClass.stHelper.GetSetting("deviation_minute")) / 60f);
                } else {
                    deviationValue = 0;
                }
            }

            loadData();

            Random random = new Random();
            // nextInt(100) returns 0 to 99, so the values 96 to 99 take this branch, about 4
            // openings of the screen in 100.
            int select = random.nextInt(100);
            if (select >= 96) {
                // Asks the service to add one point for the current user; on a success reply it
                // runs autoLogin again and shows a message.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject objParams = new JSONObject();
                            objParams.put("userid", StaticClass.user.userid);
                            objParams.put("imei", StaticClass.imei);
                            objParams.put("point", String.valueOf(1));

                            String data = StaticClass.LoadDataByService("user_addpoints", "param", objParams.toString());
                            JSONObject obj = new JSONObject(data);
                            String result = obj.getString("result");
                            if (result.equalsIgnoreCase("success")) {
                                StaticClass.autoLogin();
                                MessageBox("您的操作触发了系统精灵，赠送1积分");
                            }
                        } catch (Exception e) {
                            Logs.addLog(tag, e);
                        }
                    }
                });
                thread.start();
            }

            // After 10 s, this retries autoLogin once a second. The loop ends when isLogin reports
            // true, when this screen has been destroyed, or when an exception is thrown.
            Thread threadLogin = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                        while (!isDestroyed()) {
                            if (!StaticClass.isLogin()) {
                                StaticClass.autoLogin();
                            } else {
                                break;
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            threadLogin.start();

            // The banner ad is shown only to non-VIP users, inside layout_ad.
            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * Darkens the button for index 0 to 3 and sets the other three to the normal color; any other
     * index leaves all four unchanged. Only the day buttons call this, so a date picked on the
     * calendar keeps the previous highlight.
     */
    private void iniButton(int type) {
        try {
            switch (type) {
                case 0:
                    btn_day0.setBackgroundResource(R.color.maindarkblue);
                    btn_day1.setBackgroundResource(R.color.mainblue);
                    btn_day2.setBackgroundResource(R.color.mainblue);
                    btn_day3.setBackgroundResource(R.color.mainblue);
                    break;
                case 1:
                    btn_day0.setBackgroundResource(R.color.mainblue);
                    btn_day1.setBackgroundResource(R.color.maindarkblue);
                    btn_day2.setBackgroundResource(R.color.mainblue);
                    btn_day3.setBackgroundResource(R.color.mainblue);
                    break;
                case 2:
                    btn_day0.setBackgroundResource(R.color.mainblue);
                    btn_day1.setBackgroundResource(R.color.mainblue);
                    btn_day2.setBackgroundResource(R.color.maindarkblue);
                    btn_day3.setBackgroundResource(R.color.mainblue);
                    break;
                case 3:
                    btn_day0.setBackgroundResource(R.color.mainblue);
                    btn_day1.setBackgroundResource(R.color.mainblue);
                    btn_day2.setBackgroundResource(R.color.mainblue);
                    btn_day3.setBackgroundResource(R.color.maindarkblue);
                    break;
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code the port picker was started with; a result without a "port"
        // extra leaves the current port and data as they are.
        if (requestCode == 0 && data != null) {
            try {
                if (data.hasExtra("port")) {
                    port = data.getStringExtra("port");
                    loadData();
                }
            } catch (Exception e) {
                Logs.addLog(tag, e);
            }
        }
    }

    /**
     * Loads only for VIP users or when date is in StaticClass.listFree; otherwise it shows the VIP
     * prompt and keeps the current chart and table.
     */
    private void loadData() {
        if (StaticClass.isVip() || StaticClass.listFree.contains(date)) {
            showProgressDialog(mContext, "加载潮汐数据");
            // Each call starts a new thread, and the reply reaches the views only through handler,
            // as a message with what set to 0.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        JSONObject objParam = new JSONObject();
                        // An empty port sends the current location as "latitude,longitude" instead
                        // of a port value.
                        if (port.equalsIgnoreCase("")) {
                            objParam.put("port", StaticClass.location.getLatitude() + "," + StaticClass.location.getLongitude());
                        } else {
                            objParam.put("port", port);
                        }
                        objParam.put("date", date);
                        String result = StaticClass.LoadDataByService("get_waves_port_data", "param", objParam.toString());
                        JSONObject obj = new JSONObject(result);
                        // A reply whose result is not success posts nothing, so the screen keeps
                        // the previous chart and table. The progress dialog is dismissed on both
                        // the normal and the exception path.
                        if (obj.getString("result").equalsIgnoreCase("success")) {
                            JSONObject objData = new JSONObject(result);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = objData;
                            handler.sendMessage(msg);
                        }
                        dismissProgressDialog();
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                        dismissProgressDialog();
                    }
                }
            }).start();
        } else {
            StaticClass.showVip(mContext);
        }
    }

    JSONObject objData;

    /**
     * Builds the curve from wavesTimes and wavesHeights. Times become hours plus deviationValue,
     * one wrapped point is added at each end, and non-VIP data is cut down to turning points.
     * iniTable then runs, and the y axis is sized from the height range.
     */
    private void iniChart() {
        try {
            ArrayList listTime = new ArrayList();
            ArrayList listHeight = new ArrayList();
            for (int i = 0; i < wavesTimes.size(); i++) {
                // "09:30" becomes 9.5, and with deviationValue at -1.5 the point sits at 8.0.
                // Chart times are not wrapped, so a shift can place a point before 0 or after 24.
                double time = TimeParseFloat(wavesTimes.get(i)) + deviationValue;
                listTime.add(time);
                listHeight.add(Double.parseDouble(wavesHeights.get(i)));
            }
            // Two extra slots hold the day's last point moved back 24 hours and its first point
            // moved forward 24 hours. Times 3, 9.5, 15.75 and 21 give x values of -3, 3, 9.5,
            // 15.75, 21 and 27, and the padded heights repeat the last and first heights.
            x = new double[listTime.size() + 2];
            y = new double[listHeight.size() + 2];
            //补一个首尾值，满足首尾渐高渐低的形态
            x[0] = 0;
            // An empty reply makes get(-1) throw here; the exception is logged and the previous
            // chart stays.
            x[0] = x[0] - (24 - (double) listTime.get(listTime.size() - 1));
            y[0] = (double) listHeight.get(listHeight.size() - 1);
            x[listTime.size() + 1] = (double) listTime.get(0);
            x[listTime.size() + 1] = x[listTime.size() + 1] + 24;
            y[listHeight.size() + 1] = (double) listHeight.get(0);
            for (int i = 0; i < listTime.size(); i++) {
                x[i + 1] = (double) listTime.get(i);
                y[i + 1] = (double) listHeight.get(i);
            }
            //为满足会员和非会员曲线平滑度不同，去掉部分数据点，未开通会员的，抽稀曲线
            if (!StaticClass.isVip()) {
                // Keeps both end points, every local peak (left height not above it, right height
                // strictly below) and every local trough (left not below it, right strictly
                // above). Points on a steady rise or fall are dropped, so heights 100, 200, 300,
                // 150 keep 100, 300 and 150 and drop 200.
                List listX = new ArrayList();
                List listY = new ArrayList();
                for (int i = 0; i < x.length; i++) {
                    if (i == 0 || i == x.length - 1) {
                        listX.add(x[i]);
                        listY.add(y[i]);
                    } else if (y[i - 1] < y[i] || y[i] >= y[i + 1]) {
                        if (y[i - 1] > y[i] || y[i] <= y[i + 1]) {

                        } else {
                            listX.add(x[i]);
                            listY.add(y[i]);
                        }
                    } else {
                        listX.add(x[i]);
                        listY.add(y[i]);
                    }
                }
                x = new double[listX.size()];
                y = new double[listY.size()];
                for (int i = 0; i < listX.size(); i++) {
                    x[i] = (double) listX.get(i);
                    y[i] = (double) listY.get(i);
                }
            }
            // The minimum and maximum cover the padded points and, for non-VIP users, only the
            // points kept by the thinning, because y is read after both steps.
            float maxHeight = 0;
            float minHeight = 0;
            for (int i = 0; i < y.length; i++) {
                if (i == 0) {
                    maxHeight = (float) y[i];
                    minHeight = (float) y[i];
                } else {
                    if (maxHeight < y[i]) {
                        maxHeight = (float) y[i];
                    }

                    if (minHeight > y[i]) {
                        minHeight = (float) y[i];
                    }
                }
            }

            // iniTable runs before the chart is drawn and reads objData rather than x and y, so
            // the thinning never changes the table.
            iniTable();

            // chartData is rebuilt for every chart, so points from a previous day do not remain in
            // it.
            chartData = new TreeMap<Float, Float>();
            for (int i = 0; i < x.length; i++) {
                float xV = (float) x[i];
                float yV = (float) y[i];

                chartData.put(xV, yV);
            }

            //进行显示
            List<Entry> values = new ArrayList<Entry>();
            // Entries follow array order, so the curve is drawn in the order the times arrive,
            // with the padded points at each end.
            for (int i = 0; i < y.length; i++) {
                float xV = (float) x[i];
                float yV = (float) y[i];

                Entry v = new Entry(xV, yV);
                values.add(v);
            }

            LineDataSet dataSet = new LineDataSet(values, "潮汐数据");
            dataSet.setLabel("");
            dataSet.setLineWidth(1.75f);
            dataSet.setCircleRadius(3f);
            dataSet.setColor(Color.WHITE);
            dataSet.setCircleColor(Color.WHITE);
            dataSet.setHighLightColor(Color.WHITE);
            dataSet.setHighlightEnabled(true);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextSize(8f);
            List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet);
            // CUBIC_BEZIER mode draws a smoothed curve through the points, so its shape depends on
            // how many points survived the thinning above.
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            LineData data = new LineData(dataSets);

            chart_tide.setDrawBorders(false);
            Description desc = new Description();
            desc.setText("");
            chart_tide.setDescription(desc);
            chart_tide.setNoDataText("无数据");
            ChartMarkerView markerView = new ChartMarkerView(mContext, R.layout.layout_markerview);
            chart_tide.setMarker(markerView);

            chart_tide.setDrawGridBackground(false);
            chart_tide.setGridBackgroundColor(0x70ffffff);
            chart_tide.setTouchEnabled(true);
            chart_tide.setDragEnabled(true);
            chart_tide.setScaleEnabled(false);
            chart_tide.setPinchZoom(false);
            chart_tide.setBackgroundColor(getResources().getColor(R.color.mainblue));
            chart_tide.setData(data);
            Legend legend = chart_tide.getLegend();
            legend.setForm(Legend.LegendForm.NONE);
            legend.setFormSize(6f);
            legend.setTextColor(Color.WHITE);
            chart_tide.setVisibleXRange(0, 24);

            XAxis xAxis_tide = chart_tide.getXAxis();
            xAxis_tide.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis_tide.setTextColor(Color.WHITE);
            xAxis_tide.setTextSize(10f);
            // The axis is fixed to 0 through 24 hours, so the padded points before 0 and after 24
            // lie outside it and only shape the ends of the curve.
            xAxis_tide.setAxisMaximum(24f);
            xAxis_tide.setAxisMinimum(0f);
            xAxis_tide.setGridColor(Color.WHITE);
            xAxis_tide.setDrawGridLines(false);
            xAxis_tide.setLabelCount(24);
            xAxis_tide.setDrawAxisLine(true);
            xAxis_tide.setDrawGridLines(true);

            YAxis axis = chart_tide.getAxisLeft();
            YAxis rightAxis = chart_tide.getAxisRight();

            axis.setTextColor(Color.WHITE);
            axis.setTextSize(10f);
            // The axis top is the highest point plus 20, rounded out to a multiple of 50. A
            // maxHeight of 380 gives AxisBound(400), which is 450.
            axis.setAxisMaximum(AxisBound(maxHeight + 20));

            float heightRange = AxisBound(maxHeight + 20);
            // If every height is above 0, the axis starts at 0, giving a range of 450 in the
            // example. A minimum of exactly 0 takes the else branch, and AxisBound(-20) puts the
            // bottom at -50.
            if (minHeight > 0) {
                axis.setAxisMinimum(0);
                heightRange = heightRange - 0;
            } else {
                axis.setAxisMinimum(AxisBound(minHeight - 20));
                heightRange = heightRange - AxisBound(minHeight - 20);
            }

            axis.setGridColor(Color.WHITE);
            // With the forced label count, a range of 450 gives 450 / 50 + 1 = 10 labels, one
            // every 50 units. The cast applies to heightRange before the integer division.
            axis.setLabelCount((int) heightRange / 50 + 1, true);

            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);

            // The animation lasts 1000 ms for VIP users and 500 ms for everyone else.
            if (StaticClass.isVip()) {
                chart_tide.animateX(1000);
            } else {
                chart_tide.animateX(500);
            }
            chart_tide.setBackgroundColor(getResources().getColor(R.color.mainblue));
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * One table row held as display strings; time is already shifted and formatted.
     */
    class tableItem {
        public String type = "";
        public String time = "";
        public String height = "";
    }

    /**
     * Reads up to four rows from the type1 to type4, time1 to time4 and height1 to height4 keys of
     * objData. A row is kept only when its type is non-empty, and kept rows fill the slots in
     * order, so an empty type2 moves the third row into slot 2. A missing key makes getString
     * throw, which is logged with the rows left as they were.
     */
    private void iniTable() {
        try {
            List<tableItem> items = new ArrayList<tableItem>();

            String type1 = objData.getString("type1");
            String type2 = objData.getString("type2");
            String type3 = objData.getString("type3");
            String type4 = objData.getString("type4");
            String time1 = objData.getString("time1");
            String time2 = objData.getString("time2");
            String time3 = objData.getString("time3");
            String time4 = objData.getString("time4");
            String height1 = objData.getString("height1");
            String height2 = objData.getString("height2");
            String height3 = objData.getString("height3");
            String height4 = objData.getString("height4");

            if (!type1.equalsIgnoreCase("")) {
                tableItem tableTide1 = new tableItem();
                // The time is shifted by deviationValue and wrapped to the clock by
                // FloatParseTime, so "23:30" shifted by +1 shows "00:30". The height is kept as
                // the service's text.
                tableTide1.time = FloatParseTime(TimeParseFloat(time1) + deviationValue);
                tableTide1.height = height1;
                tableTide1.type = type1;
                items.add(tableTide1);
            }

            if (!type2.equalsIgnoreCase("")) {
                tableItem tableTide2 = new tableItem();
                tableTide2.time = FloatParseTime(TimeParseFloat(time2) + deviationValue);
                tableTide2.height = height2;
                tableTide2.type = type2;
                items.add(tableTide2);
            }

            if (!type3.equalsIgnoreCase("")) {
                tableItem tableTide3 = new tableItem();
                tableTide3.time = FloatParseTime(TimeParseFloat(time3) + deviationValue);
                tableTide3.height = height3;
                tableTide3.type = type3;
                items.add(tableTide3);
            }

            if (!type4.equalsIgnoreCase("")) {
                tableItem tableTide4 = new tableItem();
                tableTide4.time = FloatParseTime(TimeParseFloat(time4) + deviationValue);
                tableTide4.height = height4;
                tableTide4.type = type4;
                items.add(tableTide4);
            }

            // All four are hidden first, so a day with fewer entries shows no rows of the last day.
            layout_table1.setVisibility(View.GONE);
            layout_table2.setVisibility(View.GONE);
            layout_table3.setVisibility(View.GONE);
            layout_table4.setVisibility(View.GONE);
            for (int i = 0; i < items.size(); i++) {
                switch (i) {
                    case 0:
                        layout_table1.setVisibility(View.VISIBLE);
                        txt_table_type1.setText(items.get(i).type);
                        txt_table_time1.setText(items.get(i).time);
                        txt_table_height1.setText(items.get(i).height);
                        break;
                    case 1:
                        layout_table2.setVisibility(View.VISIBLE);
                        txt_table_type2.setText(items.get(i).type);
                        txt_table_time2.setText(items.get(i).time);
                        txt_table_height2.setText(items.get(i).height);
                        break;
                    case 2:
                        layout_table3.setVisibility(View.VISIBLE);
                        txt_table_type3.setText(items.get(i).type);
                        txt_table_time3.setText(items.get(i).time);
                        txt_table_height3.setText(items.get(i).height);
                        break;
                    case 3:
                        layout_table4.setVisibility(View.VISIBLE);
                        txt_table_type4.setText(items.get(i).type);
                        txt_table_time4.setText(items.get(i).time);
                        txt_table_height4.setText(items.get(i).height);
                        break;
                }
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * This is the inverse of TimeParseFloat, rounded to the whole minute and zero-padded: 13.5
     * gives "13:30". A negative value is wrapped by adding 24 once, so -0.75 gives "23:15", and an
     * hour past 23 wraps to the next day's, so 25.5 gives "01:30".
     */
    private String FloatParseTime(double v) {
        String time = "";
        if (v < 0) {
            v = v + 24;
        }
        try {
            String hour = "" + Math.round(v * 60) / 60 % 24;
            String minute = "" + Math.round(v * 60) % 60;
            time = (hour.length() == 1 ? "0" + hour : hour) + ":" + (minute.length() == 1 ? "0" + minute : minute);
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
        return time;
    }

    /**
     * Converts "H:mm" text to decimal hours, so "15:45" gives 15 + 45/60 = 15.75. Text without a
     * colon throws an index exception, which the callers' try blocks log.
     */
    private double TimeParseFloat(String time) {
        return Double.parseDouble(time.split("[:]")[0]) + Double.parseDouble(time.split("[:]")[1]) / 60;
    }

    /**
     * Rounds away from zero to a multiple of 50 and always moves at least one step: 100 gives 150,
     * 0 gives 50, -20 gives -50 and -100 gives -150. Java's % keeps the sign of v, so v - yu is v
     * cut toward zero to a multiple of 50 before the extra 50 is added or subtracted.
     */
    private float AxisBound(float v) {
        if (v >= 0) {
            float yu = v % 50;
            return v - yu + 50;
        } else {
            float yu = v % 50;
            return v - yu - 50;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one set of StaticClass.refresh causes a single
        // reload on the next resume.
        if (StaticClass.refresh) {
            StaticClass.refresh = false;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        // threadLogin checks isDestroyed on each pass, so its retry loop stops once this has run.
        super.onDestroy();

    }
}
