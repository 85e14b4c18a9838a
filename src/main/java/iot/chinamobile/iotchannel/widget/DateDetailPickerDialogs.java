/*
 * Builds a year/month/day picker dialog from a "yyyy-M-d" date string and reports the chosen date
 * to a callback. create() inflates the layout, binds the three pickers and both buttons, and wires
 * their listeners. It then calls initValues(), which parses the string and sets each picker's
 * range and starting value, so the pickers must be bound before initValues runs. The month
 * picker's change listener resizes the day range through getDaysInMonth. The dialog is returned
 * without being shown, so the caller must show it.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import iot.chinamobile.iotchannel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateDetailPickerDialogs {

    public static class DateDetailPickerBuilder {
        private int minYear = 1;
        private int maxYear = 2999;
        private final int minDay = 1;
        private final int maxMonth = 12;
        private final int minMonth = 1;
        private final int startYear = 2018;
        private int selectedYear = 1900;
        private int selectedMonth = 0;
        private int selectedDay = 1;
        private Calendar calendar;
        final Context context;
        String dateString;
        private AlertDialog dialog;
        OnDateSelectedListener listener;
        TextColorNumberPicker yearPicker, monthPicker, dayPicker;
        TextView confirmButton, cancelButton;
        View.OnClickListener cancelListener;

        public void setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public DateDetailPickerBuilder setListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DateDetailPickerBuilder(Context context, String dateString) {
            this.context = context;
            this.dateString = dateString;
        }

        /**
         * Parses dateString with the pattern yyyy-M-d, so both "2024-3-5" and "2024-03-05" give 5
         * March 2024. On a ParseException, including one from an empty string, the error is only
         * logged and the calendar keeps the current date from Calendar.getInstance().
         * Calendar.MONTH is zero-based, so selectedMonth holds 2 for March.
         */
        private void initValues() {
            this.calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
            try {
                if (dateString.isEmpty()){
                    calendar.setTime(new Date());
                }
                calendar.setTime(simpleDateFormat.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.selectedYear = calendar.get(Calendar.YEAR);
            this.selectedMonth = calendar.get(Calendar.MONTH);
            this.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Years are limited to 2018 through 2999. The day range is sized to the starting month
            // before the day value is set.
            this.yearPicker.setMaxValue(2999);
            this.yearPicker.setMinValue(2018);
            this.yearPicker.setValue(selectedYear);
            initMonthPicker();
            // selectedMonth is zero-based, getDaysInMonth expects 1..12
            this.dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), this.selectedMonth + 1));
            this.dayPicker.setMinValue(1);
            this.dayPicker.setValue(selectedDay);
        }

        /**
         * Shows months as 1 to 12 by adding one to the zero-based selectedMonth.
         */
        private void initMonthPicker() {
            this.monthPicker.setMaxValue(12);
            this.monthPicker.setMinValue(1);
            this.monthPicker.setValue(this.selectedMonth + 1);
        }

        /**
         * Returns a dialog that is not yet shown and that closes when the user touches outside it.
         */
        public AlertDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_date_picker, null);
            this.yearPicker = view.findViewById(R.id.number_picker_year);
            this.monthPicker = view.findViewById(R.id.number_picker_month);
            this.dayPicker = view.findViewById(R.id.number_picker_day);
            this.confirmButton = view.findViewById(R.id.tv_dialog_confirm);
            this.cancelButton = view.findViewById(R.id.tv_dialog_cancel);
            yearPicker.applyStyle();
            monthPicker.applyStyle();
            dayPicker.applyStyle();
            dialog = new AlertDialog.Builder(context).setView(view).create();
            dialog.setCanceledOnTouchOutside(true);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the raw picker values, so the month is one-based (1 to
                    // 12).
                    if (listener != null) {
                        listener.onSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then forwards the click to the optional cancel listener.
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                }
            });
            this.monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // newVal is already the one-based month that getDaysInMonth expects.
                    dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), newVal));
                }
            });
            initValues();
            return dialog;
        }

        public interface OnDateSelectedListener {
            void onSelected(int year, int month, int day);
        }
    }

    /**
     * Counts the days in a one-based month. It moves to day 1 of that month and rolls the day back
     * by one, which wraps to the month's last day without changing the month. For 2024 and 2 this
     * gives 29; for 2023 and 2 it gives 28.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
}
