/*
 * Draws the replaced text over a rounded colored background, padded on each side by the width of
 * one "t" in the current paint.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ReplacementSpan;

public class PaddedBackgroundSpan extends ReplacementSpan {
    private static final float CORNER_RADIUS = 10;

    private Drawable background;
    private int width;
    private float padding;

    public PaddedBackgroundSpan(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(CORNER_RADIUS);

        this.background = drawable;
    }

    /**
     * The background fills the full line height from top to bottom, while the text sits on
     * baseline y, shifted right by padding.
     */
    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Draw the background
        background.setBounds((int) x, top, (int) x + width, bottom);
        background.draw(canvas);

        // Start drawing the text
        canvas.drawText(source, start, end, x + padding, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Pad both ends with the width of a "t"
        padding = paint.measureText("t");

        // Example: a padding of 8 and text 100 wide give a width of 116. draw uses the width and
        // padding stored here, so getSize must run before draw.
        width = (int) (padding * 2 + paint.measureText(text, start, end));

        return width;
    }
}
