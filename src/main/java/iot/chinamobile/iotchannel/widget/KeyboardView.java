/*
 * Builds a three-column number pad from KEYS in the constructor and forwards taps to the single
 * listener set by `setKeyBoardListener`. Digit keys report their text through `onWordPress`, and
 * the delete key calls `onWordDelete`. The blank key gets no click handler. Taps made before a
 * listener is set are dropped.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Number pad for entering a payment password: keys 1-9, 0 and delete. Presses go to the listener.
 */
public class KeyboardView extends GridLayout {

    public interface KeyboardInputListener {
        void onWordPress(String key);

        void onWordDelete();
    }

    private static final String DELETE = "删除";
    /**
     * Keys are laid out row by row, three per row: index 9 is the blank bottom-left cell, 10 is 0
     * and 11 is delete. The delete key is recognised by equality with DELETE, so this entry and
     * the constant must stay the same.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private KeyboardInputListener listener;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        setBackgroundColor(Color.parseColor("#FFE5E5E5"));
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        // The cast truncates, so on a density-1 screen the half-dp gap becomes 0 px.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.equals(DELETE) ? 16 : 22);
            keyView.setTextColor(Color.parseColor("#FF333333"));
            keyView.setBackgroundColor(key.isEmpty() || key.equals(DELETE) ? Color.parseColor("#FFF2F2F2") : Color.WHITE);
            if (key.equals(DELETE)) {
                keyView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onWordDelete();
                    }
                });
            } else if (!key.isEmpty()) {
                keyView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onWordPress(key);
                    }
                });
            }
            // The row is i / 3 and the column is i % 3 with weight 1. Width 0 lets the weights
            // split the width equally. For example, index 10 lands in row 3, column 1.
            LayoutParams lp = new LayoutParams(GridLayout.spec(i / 3), GridLayout.spec(i % 3, 1f));
            lp.width = 0;
            lp.height = keyHeight;
            lp.setMargins(gap, gap, gap, gap);
            addView(keyView, lp);
        }
    }

    public void setKeyBoardListener(KeyboardInputListener listener) {
        this.listener = listener;
    }
}
