/*
 * Replaces a text range with a drawable of fixed size set against the line bottom, and shrinks the
 * line's font metrics to a third.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

public class DrawableSpan extends ReplacementSpan implements LineHeightSpan {
    private Drawable drawable;
    private int width;
    private int height;

    public DrawableSpan(Drawable drawable, int width, int height) {
        this.height = height;
        this.width = width;

        this.drawable = drawable;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        // Integer division truncates toward zero, so an ascent of -20 becomes -6 and a descent of
        // 5 becomes 1.
        fm.ascent /= 3;
        fm.descent /= 3;

        fm.top /= 3;
        fm.bottom /= 3;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The bounds rise height pixels from the line bottom; with bottom 100 and height 30 the
        // drawable spans y 70 to 100.
        drawable.setBounds((int) x, bottom - height, (int) x + width, bottom);
        drawable.draw(canvas);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The space reserved is the measured width of the replaced text; the width field only
        // sizes the drawable in draw.
        return (int) paint.measureText(text, start, end);
    }
}
