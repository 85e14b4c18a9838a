/*
 * Collects up to six digits in a shared StringBuilder and draws one box per slot, with a dot for
 * each digit entered. `appendLetter` and `deleteLetter` change the buffer and redraw, and
 * `appendLetter` calls the listener once the sixth character arrives. The measured height is one
 * box width plus vertical padding, so the boxes come out roughly square. The paints, buffer and
 * density are protected so subclasses can restyle them.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Six-digit password boxes filled by a {@link KeyboardView}: each entered digit shows as a dot,
 * and the listener gets the whole password when the sixth digit is entered.
 */
public class PasswordView extends View {

    public interface PasswordListener {
        void onPasswordComplete(String pass);
    }

    protected static final int LENGTH = 6;

    protected final StringBuilder password = new StringBuilder();
    protected final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private PasswordListener listener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(Color.parseColor("#FFF2F2F2"));
        dotPaint.setColor(Color.parseColor("#FF333333"));
    }

    public void setPassWordListener(PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a digit; ignored once all six are entered.
     */
    public void appendLetter(String letter) {
        // Nothing is appended once six characters are held, so further taps after completion do
        // not call the listener again.
        if (password.length() >= LENGTH || letter == null) {
            return;
        }
        password.append(letter);
        invalidate();
        // The listener fires on the exact step to six characters, so deleting a digit and entering
        // another fires it again.
        if (password.length() == LENGTH && listener != null) {
            listener.onPasswordComplete(password.toString());
        }
    }

    /**
     * Removes the last digit.
     */
    public void deleteLetter() {
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 600 with 30 px padding on each side gives a box of 90 px, which plus
        // top and bottom padding becomes the wanted height.
        int box = (width - getPaddingLeft() - getPaddingRight()) / LENGTH;
        setMeasuredDimension(width, resolveSize(box + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float box = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) LENGTH;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Each box is inset 3dp on both sides of its slot, leaving a 6dp gap between neighbouring
        // boxes.
        float gap = 3 * density;
        for (int i = 0; i < LENGTH; i++) {
            float left = getPaddingLeft() + box * i;
            canvas.drawRect(left + gap, top, left + box - gap, bottom, boxPaint);
            if (i < password.length()) {
                canvas.drawCircle(left + box / 2, (top + bottom) / 2, 5 * density, dotPaint);
            }
        }
    }
}
