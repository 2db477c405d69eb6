// Stand-in for com.necer.calendar.Miui10Calendar from the necer calendar library (not served on
// Maven Central): a plain android.widget.CalendarView with the two members the app calls.
// A day the user picks is reported to the listener with isClick true. jumpDate only moves the
// selection and does not call the listener: TideActivity reloads after each jumpDate itself and
// its listener reloads on every call, so a callback there would load the same day twice.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

public class Miui10Calendar extends CalendarView implements CalendarView.OnDateChangeListener {
    private OnCalendarChangedListener listener;
    private boolean jumping = false;

    public Miui10Calendar(Context context) {
        super(context);
        setOnDateChangeListener(this);
    }

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener(this);
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    /** Selects the day given as "yyyy-MM-dd" (a bad string is ignored). */
    public void jumpDate(String formatDate) {
        LocalDate day;
        try {
            day = LocalDate.parse(formatDate);
        } catch (Exception ex) {
            return;
        }
        jumping = true;
        try {
            setDate(day.toDate().getTime(), false, true);
        } finally {
            jumping = false;
        }
    }

    /**
     * CalendarView's callback for a day the user taps (month counts from 0 here). A test can call
     * it directly to stand for a tap.
     */
    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        if (jumping || listener == null) {
            return;
        }
        listener.onCalendarDateChanged(new NDate(new LocalDate(year, month + 1, dayOfMonth)), true);
    }
}
