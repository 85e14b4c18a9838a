package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * Number wheel of the date pickers whose number text is drawn in the app's text colour and size.
 */
public class TextColorNumberPicker extends NumberPicker {

    public TextColorNumberPicker(Context context) {
        super(context);
    }

    public TextColorNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextColorNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the colour and size to the wheel's number field, and keeps the keyboard away.
     */
    public void applyStyle() {
        // Blocks focus on the inner field so that tapping the number does not open the soft
        // keyboard.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The constructors do not call this method, so the caller must invoke it once the picker
        // is built.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(Color.parseColor("#FF333333"));
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        invalidate();
    }
}
