package iot.chinamobile.iotchannel.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field to a money value: at most two digits after the point, a leading point
 * becomes "0.", and no leading zeros before other digits. Reports each change to the listener.
 */
public class DecimalTextWatcher implements TextWatcher {

    private static final int DECIMAL_DIGITS = 2;

    private final EditText editText;
    private DataChangeListener listener;

    public DecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String fixed = text;
        int point = fixed.indexOf('.');
        // Extra decimals are cut, not rounded: "12.345" becomes "12.34".
        if (point >= 0 && fixed.length() - 1 - point > DECIMAL_DIGITS) {
            fixed = fixed.substring(0, point + DECIMAL_DIGITS + 1);
        }
        // A leading point gets a zero: ".5" becomes "0.5".
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        // One leading zero is dropped per pass: "05" becomes "5", while "0.5" is kept. The setText
        // below runs the watcher again, so "005" goes to "05" and then to "5".
        if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        // setText is called only on a real change; otherwise it would re-enter this watcher
        // without end.
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            // The field is read rather than s, so the listener gets the text after any correction.
            listener.onDataChanged(editText.getText().toString());
        }
    }
}
