/*
 * Builds a year-only picker dialog by reusing the date picker layout, with its month picker and
 * month label hidden. create() binds the views, wires the confirm and cancel buttons, and sets the
 * year range from 2019 to the current year. The picker starts at the year parsed from dateString.
 * Confirm reports the picker's value to the listener, and the dialog is returned without being
 * shown.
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

public class YearPickerDialogs {

    public static class YearPickerBuilder {
        /**
         * Updated by the year picker's change listener; the confirm button reads the picker
         * directly rather than this field.
         */
        private int selectedYear = 1900;
        private int currentYear = 2019;
        private final int minYear = 0;
        private final int minMonth = 1;
        private final int maxYear = 2019;
        private final int maxMonth = 1;
        private Calendar calendar;
        final Context context;
        final String dateString;
        private AlertDialog dialog;
        OnYearSelectedListener listener;
        TextColorNumberPicker yearPicker, monthPicker;
        TextView confirmButton, cancelButton, titleText, monthText;
        View.OnClickListener cancelListener;

        public void setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public YearPickerBuilder setListener(OnYearSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public YearPickerBuilder(Context context, String dateString) {
            this.context = context;
            this.dateString = dateString;
        }

        /**
         * The parameter shadows the selectedYear field and only sets the picker's starting value.
         * The upper bound follows the device clock's current year.
         */
        private void initPicker(int selectedYear) {
            this.calendar = Calendar.getInstance();
            this.currentYear = calendar.get(Calendar.YEAR);
            this.yearPicker.setMinValue(2019);
            this.yearPicker.setMaxValue(currentYear);
            this.yearPicker.setValue(selectedYear);
        }

        public AlertDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
            this.yearPicker = view.findViewById(R.id.number_picker_year);
            this.monthPicker = view.findViewById(R.id.number_picker_month);
            this.titleText = view.findViewById(R.id.tv_dialog_title);
            this.monthText = view.findViewById(R.id.tv_text_month);
            this.confirmButton = view.findViewById(R.id.tv_dialog_confirm);
            this.cancelButton = view.findViewById(R.id.tv_dialog_cancel);
            yearPicker.applyStyle();
            // Hiding the month picker and its label turns the shared year/month layout into a
            // year-only picker.
            monthPicker.setVisibility(View.GONE);
            monthText.setVisibility(View.GONE);
            titleText.setText("选择年");
            dialog = new AlertDialog.Builder(context).setView(view).create();
            dialog.setCanceledOnTouchOutside(true);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives only the year, and the dialog closes either way.
                    if (listener != null) {
                        listener.onSelected(yearPicker.getValue());
                    }
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the dialog before calling the optional listener given to
                    // setCancelListener.
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                }
            });
            this.yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedYear = newVal;
                }
            });
            // dateString must be a plain integer year such as "2023". Anything else makes
            // Integer.parseInt throw a NumberFormatException out of create().
            initPicker(Integer.parseInt(dateString));

            return dialog;
        }

        /**
         * Callback for the confirmed year, called once per confirm tap.
         */
        public interface OnYearSelectedListener {
            void onSelected(int year);
        }
    }
}
