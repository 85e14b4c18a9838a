/*
 * Reuses PasswordView's digit handling and drawing. Only the box paint changes, in the
 * constructor, from a fill to a one-dp grey outline.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * {@link PasswordView} drawn as outlined boxes, used in the withdrawal password dialog.
 */
public class PasswordViewStroke extends PasswordView {

    public interface PasswordListener extends PasswordView.PasswordListener {
    }

    public PasswordViewStroke(Context context) {
        this(context, null);
    }

    public PasswordViewStroke(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.parseColor("#FFCCCCCC"));
    }

    /**
     * Overload taking the nested subtype; the inherited setter still accepts any PasswordView
     * listener.
     */
    public void setPassWordListener(PasswordListener listener) {
        super.setPassWordListener(listener);
    }
}
