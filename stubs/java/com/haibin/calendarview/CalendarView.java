// Stand-in for haibin CalendarView (not served): a plain month grid showing the current month,
// days with a scheme drawn in their scheme colour; tapping a day, or scrollToCalendar, selects it
// and tells the OnCalendarSelectListener.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one fixed grid for the shown month with no paging between months. It never calls
 * onCalendarOutOfRange, since it keeps no date range, unlike the library's view.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final int curYear;
    private final int curMonth;
    private int shownYear;
    private int shownMonth;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        shownYear = curYear;
        shownMonth = curMonth;
        showMonth();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        showMonth();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public void scrollToCalendar(int year, int month, int day) {
        shownYear = year;
        shownMonth = month;
        showMonth();
        select(year, month, day, false);
    }

    private void select(int year, int month, int day, boolean isClick) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        Calendar scheme = schemes.get(calendar.toString());
        if (scheme != null) {
            calendar.setSchemeColor(scheme.getSchemeColor());
        }
        if (listener != null) {
            listener.onCalendarSelect(calendar, isClick);
        }
    }

    private void showMonth() {
        removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        String[] weekdays = {"日", "一", "二", "三", "四", "五", "六"};
        LinearLayout row = newRow();
        for (String w : weekdays) {
            row.addView(newCell(w, Color.GRAY));
        }
        row = newRow();
        for (int i = 0; i < offset; i++) {
            row.addView(newCell("", Color.BLACK));
        }
        for (int day = 1; day <= days; day++) {
            if (row.getChildCount() == 7) {
                row = newRow();
            }
            Calendar key = new Calendar();
            key.setYear(shownYear);
            key.setMonth(shownMonth);
            key.setDay(day);
            Calendar scheme = schemes.get(key.toString());
            TextView cell = newCell(String.valueOf(day), scheme != null ? scheme.getSchemeColor() : Color.BLACK);
            final int d = day;
            // A tap reports the day to the listener but draws no selected mark, where the
            // library's view highlights the chosen day.
            cell.setOnClickListener(v -> select(shownYear, shownMonth, d, true));
            row.addView(cell);
        }
        while (row.getChildCount() < 7) {
            row.addView(newCell("", Color.BLACK));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text, int color) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(color);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
