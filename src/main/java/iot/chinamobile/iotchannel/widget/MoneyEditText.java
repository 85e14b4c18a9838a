/*
 * Sets up an edit text for decimal amounts. Every constructor sets a number-with-decimal input
 * type and attaches a DecimalTextWatcher that is given this view.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Amount input: decimal keyboard, at most two digits after the point (see {@link DecimalTextWatcher}).
 */
public class MoneyEditText extends AppCompatEditText {

    public MoneyEditText(Context context) {
        super(context);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both flags are combined; without the decimal flag the keyboard would offer no decimal
        // point.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new DecimalTextWatcher(this));
    }
}
