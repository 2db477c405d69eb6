/*
 * Part of the backend stand-in (see BackendServer): computes a day's tide for one seeded port from its
 * harmonic constants (mean level, M2/S2/K1/O1 amplitude in cm and phase lag in degrees), and the moon's age
 * for the lunar-day text and the spring/neap kind. Times are China time (GMT+8), t in hours since
 * 2000-01-01 00:00 of that zone.
 */
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class TideCalc {
    /** Speeds in degrees per hour of M2, S2, K1, O1. */
    static final double[] SPEED = {28.984104, 30.0, 15.041069, 13.943036};
    static final String[] NAMES = {"M2", "S2", "K1", "O1"};
    static final LocalDate EPOCH = LocalDate.of(2000, 1, 1);
    /** New moon of 2000-01-06 18:14 UTC = 2000-01-07 02:14 GMT+8, in hours since EPOCH. */
    static final double NEW_MOON_H = 6 * 24 + 2 + 14 / 60.0;
    static final double SYNODIC = 29.530589;
    /** Astronomical argument at t = 0: S2 is set so that M2 and S2 are in step at new moon. */
    static final double[] V0 = {0, -(SPEED[1] - SPEED[0]) * NEW_MOON_H, 0, 0};

    final double mean;
    final double[] amp = new double[4];
    final double[] lag = new double[4];

    TideCalc(JSONObject port) throws Exception {
        mean = port.getDouble("mean");
        for (int i = 0; i < 4; i++) {
            JSONArray c = port.getJSONArray(NAMES[i]);
            amp[i] = c.getDouble(0);
            lag[i] = c.getDouble(1);
        }
    }

    double height(double t) {
        double h = mean;
        for (int i = 0; i < 4; i++)
            h += amp[i] * Math.cos(Math.toRadians(SPEED[i] * t + V0[i] - lag[i]));
        return h;
    }

    /** Fills the tide keys for the date: time[], height[], max, min, type1..4, time1..4, height1..4, chinesedate, wavetype. */
    void fill(JSONObject out, LocalDate date) throws Exception {
        double t0 = ChronoUnit.DAYS.between(EPOCH, date) * 24.0;
        JSONArray times = new JSONArray(), heights = new JSONArray();
        for (int hour = 0; hour < 24; hour++) {
            times.put(hhmm(hour * 60));
            heights.put(Math.round(height(t0 + hour)));
        }
        out.put("time", times);
        out.put("height", heights);

        double max = -1e9, min = 1e9;
        int n = 0;
        for (int m = 0; m < 24 * 60; m++) {
            double prev = height(t0 + (m - 1) / 60.0), h = height(t0 + m / 60.0), next = height(t0 + (m + 1) / 60.0);
            max = Math.max(max, h);
            min = Math.min(min, h);
            String type = null;
            if (h > prev && h >= next) type = "满潮";
            else if (h < prev && h <= next) type = "干潮";
            if (type != null && n < 4) {
                n++;
                out.put("type" + n, type);
                out.put("time" + n, hhmm(m));
                out.put("height" + n, String.valueOf(Math.round(h)));
            }
        }
        for (n++; n <= 4; n++) {
            out.put("type" + n, "");
            out.put("time" + n, "");
            out.put("height" + n, "");
        }
        out.put("max", String.valueOf(Math.round(max)));
        out.put("min", String.valueOf(Math.round(min)));

        double age = moonAge(date);
        out.put("chinesedate", "农历" + lunarDay(date));
        out.put("wavetype", waveType(age));
    }

    /** Days since the last new moon at noon (GMT+8) of the date. */
    static double moonAge(LocalDate date) {
        double hours = ChronoUnit.DAYS.between(EPOCH, date) * 24.0 + 12 - NEW_MOON_H;
        double age = (hours / 24.0) % SYNODIC;
        return age < 0 ? age + SYNODIC : age;
    }

    /** Day 1 is the (GMT+8) day holding the last mean new moon that falls before the date's end. */
    static String lunarDay(LocalDate date) {
        long days = ChronoUnit.DAYS.between(EPOCH, date);
        double month = SYNODIC * 24;
        double newMoon = NEW_MOON_H + Math.floor((days * 24.0 + 24 - NEW_MOON_H) / month) * month;
        int day = (int) Math.min(30, days - (long) Math.floor(newMoon / 24) + 1);
        String[] digits = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if (day <= 10) return "初" + digits[day];
        if (day < 20) return "十" + digits[day - 10];
        if (day == 20) return "二十";
        if (day < 30) return "廿" + digits[day - 20];
        return "三十";
    }

    /** 大潮 within 2.5 days of new or full moon, 小潮 within 2.5 days of a quarter, 中潮 otherwise. */
    static String waveType(double age) {
        double half = SYNODIC / 2, quarter = SYNODIC / 4;
        double toSyzygy = Math.min(age % half, half - age % half);
        double toQuarter = Math.abs(age % half - quarter);
        if (toSyzygy <= 2.5) return "大潮";
        if (toQuarter <= 2.5) return "小潮";
        return "中潮";
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
