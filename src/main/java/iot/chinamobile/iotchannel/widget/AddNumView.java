/*
 * Builds the stepper in code as three equal-height text cells, with no layout file. Every field
 * change goes through refresh, which redraws the number and greys out a button once the value sits
 * at its bound or the view is disabled. Button taps go through changeBy, which drops a step that
 * would leave the range. setCurrentValue also calls the listener, so a listener set before it sees
 * the bound value. setListener does not fire it.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Quantity stepper: "-", the current number, "+". The number stays between the minimum and the
 * maximum; each change made with the buttons is reported to the listener.
 */
public class AddNumView extends LinearLayout {

    public interface OnNumChangeListener {
        void onNumChanged(int currentValue);
    }

    private final TextView minusView;
    private final TextView numView;
    private final TextView plusView;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int currentValue = 0;
    private boolean enable = true;
    private OnNumChangeListener listener;

    public AddNumView(Context context) {
        this(context, null);
    }

    public AddNumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 28dp converted to pixels for this screen; it gives the height of every cell and the
        // width of both buttons.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        minusView = makeText(context, "-");
        numView = makeText(context, "0");
        plusView = makeText(context, "+");
        addView(minusView, new LayoutParams(size, size));
        // The number cell is one and a half buttons wide, so a few more digits fit.
        addView(numView, new LayoutParams(size * 3 / 2, size));
        addView(plusView, new LayoutParams(size, size));
        minusView.setOnClickListener(v -> changeBy(-1));
        plusView.setOnClickListener(v -> changeBy(1));
        refresh();
    }

    private TextView makeText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(Color.parseColor("#FF333333"));
        return tv;
    }

    /**
     * A step past either bound is ignored, not clamped. Example with maxValue 5 and currentValue
     * 5: "+" gives next 6, so nothing changes and the listener is not called.
     */
    private void changeBy(int delta) {
        if (!enable) {
            return;
        }
        int next = currentValue + delta;
        if (next < minValue || next > maxValue) {
            return;
        }
        currentValue = next;
        refresh();
        if (listener != null) {
            listener.onNumChanged(currentValue);
        }
    }

    /**
     * Runs after each change of value, bounds or enable. The enabled flag is read back to pick the
     * text colour, so the colour always matches the state just set.
     */
    private void refresh() {
        numView.setText(String.valueOf(currentValue));
        minusView.setEnabled(enable && currentValue > minValue);
        plusView.setEnabled(enable && currentValue < maxValue);
        minusView.setTextColor(minusView.isEnabled() ? Color.parseColor("#FF333333") : Color.parseColor("#FFCCCCCC"));
        plusView.setTextColor(plusView.isEnabled() ? Color.parseColor("#FF333333") : Color.parseColor("#FFCCCCCC"));
    }

    /**
     * Whether the buttons change the number.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        refresh();
    }

    /**
     * Only the buttons' state follows a new bound; the shown number stays as it was.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        refresh();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        refresh();
    }

    /**
     * Shows the value and reports it to the listener, so a value set while binding reaches the
     * caller's data as a button press would.
     */
    public void setCurrentValue(int currentValue) {
        // No bounds check here, and the listener is called even when the value is unchanged.
        this.currentValue = currentValue;
        refresh();
        if (listener != null) {
            listener.onNumChanged(currentValue);
        }
    }

    public void setListener(OnNumChangeListener listener) {
        this.listener = listener;
    }
}
