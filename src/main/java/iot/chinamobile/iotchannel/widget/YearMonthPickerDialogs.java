/*
 * Builds a year/month picker dialog that starts from a date string and reports the chosen year and
 * one-based month. create() binds the views, wires the buttons and the year listener, then calls
 * initDate with the dashes removed. Changing the year reruns updateMonthRange, which caps the
 * month picker at the current month when the current year is chosen. The dialog is returned
 * without being shown.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import iot.chinamobile.iotchannel.R;

import java.util.Calendar;

public class YearMonthPickerDialogs {

    public static class YearMonthPickerBuilder {
        private final int startYear = 2019;
        /**
         * Holds the year currently shown in the year picker. initDate and onYearChanged set it,
         * and updateMonthRange reads it.
         */
        private int minYear = 1900;
        private int currentYear = 2018;
        private int currentMonth = 1;
        /**
         * The one-based month to restore after the month range changes.
         */
        private int selectedMonth = 0;
        final Context context;
        final String dateString;
        private AlertDialog dialog;
        OnYearMonthSelectedListener listener;
        TextColorNumberPicker yearPicker, monthPicker;
        TextView confirmButton, cancelButton;
        View.OnClickListener cancelListener;

        public YearMonthPickerBuilder setListener(OnYearMonthSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public YearMonthPickerBuilder(Context context, String dateString) {
            this.context = context;
            this.dateString = dateString;
        }

        /**
         * Expects dateString as yyyyMM digits, for example "202403": minYear becomes 2024 and
         * selectedMonth 3. Non-numeric input throws NumberFormatException. Years run from last
         * year to the current year.
         */
        private void initDate(String dateString) {
            Calendar now = Calendar.getInstance();
            this.currentYear = now.get(Calendar.YEAR);
            this.currentMonth = now.get(Calendar.MONTH) + 1;
            int date = Integer.parseInt(dateString);
            this.minYear = date / 100;
            this.selectedMonth = date % 100;
            this.yearPicker.setMinValue(currentYear - 1);
            this.yearPicker.setMaxValue(currentYear);
            this.yearPicker.setValue(minYear);
            updateMonthRange();
        }

        /**
         * Reports the picker values as shown, so the month is one-based, then closes the dialog.
         */
        private void onConfirm(View view) {
            if (listener != null) {
                listener.onSelected(yearPicker.getValue(), monthPicker.getValue());
            }
            dialog.dismiss();
        }

        /**
         * Dismisses first, then forwards the click to cancelListener if one was assigned.
         */
        private void onCancel(View view) {
            dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }

        /**
         * Saves the current month before the range is recomputed, so updateMonthRange can set it
         * back.
         */
        private void onYearChanged(NumberPicker picker, int oldVal, int newVal) {
            minYear = newVal;
            selectedMonth = monthPicker.getValue();
            updateMonthRange();
        }

        /**
         * Example: if the date is now May 2024, choosing 2024 limits months to 1..5, while
         * choosing 2023 allows 1..12. The minimum month is 1 in both branches of the startYear
         * check.
         */
        private void updateMonthRange() {
            if (currentYear == this.minYear) { //如果是今年年份
                monthPicker.setMaxValue(currentMonth); //月的最大值为当月
            } else {
                monthPicker.setMaxValue(12);
            }
            if (this.minYear == startYear) { //如果是最小值那一年
                monthPicker.setMinValue(1); //将最小月份确定，不能往前滑动了
            } else {
                monthPicker.setMinValue(1);
            }
            monthPicker.setValue(this.selectedMonth); //置为当前值
        }

        public AlertDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
            this.yearPicker = view.findViewById(R.id.number_picker_year);
            this.monthPicker = view.findViewById(R.id.number_picker_month);
            this.confirmButton = view.findViewById(R.id.tv_dialog_confirm);
            this.cancelButton = view.findViewById(R.id.tv_dialog_cancel);
            yearPicker.applyStyle();
            monthPicker.applyStyle();
            dialog = new AlertDialog.Builder(context).setView(view).create();
            dialog.setCanceledOnTouchOutside(true);
            confirmButton.setOnClickListener(view1 -> onConfirm(view1));
            cancelButton.setOnClickListener(view12 -> onCancel(view12));
            this.yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onYearChanged(picker, oldVal, newVal));
            // Dashes are removed, so "2024-03" becomes "202403", the form initDate parses.
            initDate(dateString.replace("-", ""));

            return dialog;
        }

        public interface OnYearMonthSelectedListener {
            void onSelected(int year, int month);
        }
    }
}
