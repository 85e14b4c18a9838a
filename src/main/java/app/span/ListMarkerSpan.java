package app.span;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.ReplacementSpan;

import app.text.NumberLabels;

/**
 * Replaces the covered text with a list marker followed by the text, indented by nesting level.
 */
public class ListMarkerSpan extends ReplacementSpan {
    private static final int LEVEL_INDENT = 40;
    private static final int BULLET_RADIUS = 6;
    private static final int TEXT_INDENT = LEVEL_INDENT;

    /**
     * Null means a bullet; otherwise the ordinal label with a trailing period.
     */
    private final String label;
    private final int color;

    private int width;
    private int level;

    /**
     * Built lazily and shared by every instance; always drawn after translating to the marker
     * centre.
     */
    private static Path circlePath;
    private static Path squarePath;

    /**
     * Creates a replacement span, which renders a list marker.
     * @param level The indentation level.
     * @param color The color of the drawn list marker.
     * @param number The ordinal for numbered lists, or any non-positive integer for bulleted lists.
     */
    public ListMarkerSpan(int level, int color, int number) {
        this.color = color;
        this.level = level;

        if (number > 0) {
            // Numbered list

            if (level == 1) {
                // Ordinal for inner nesting levels
                label = NumberLabels.labelForNumber(number) + ".";
            } else if (level >= 2) {
                // Ordinal for inner nesting levels
                label = NumberLabels.labelForIndex(number - 1) + ".";
            } else {
                // Top-level numbered list
                label = number + ".";
            }
        } else {
            // Bulleted list
            label = null;
        }
    }

    @TargetApi(11)
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the layout, so color and style are restored before
        // returning.
        int oldColor = paint.getColor();
        paint.setColor(color);

        if (label != null) {
            // An ordinal (numbered item)
            canvas.drawText(label, x + TEXT_INDENT, y, paint);
        } else {
            // A bullet
            Paint.Style oldStyle = paint.getStyle();

            // The bullet at nesting level 1 is hollow, all others are filled.
            if (level == 1) {
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }

            // On hardware canvases, level 2 and deeper get a square bullet and other levels a
            // circle, both with radius 7.2. Otherwise a circle of radius 6 is always used.
            if (canvas.isHardwareAccelerated()) {
                Path target;
                if (level >= 2) {
                    // Square bullet

                    if (squarePath == null) {
                        // Shared static Path object

                        squarePath = new Path();
                        squarePath.addRect(-BULLET_RADIUS * 1.2f, -BULLET_RADIUS * 1.2f, BULLET_RADIUS * 1.2f, BULLET_RADIUS * 1.2f, Path.Direction.CW);
                    }

                    target = squarePath;
                } else {
                    // Circular bullet

                    if (circlePath == null) {
                        // Shared static Path object

                        circlePath = new Path();
                        circlePath.addCircle(0, 0, BULLET_RADIUS * 1.2f, Path.Direction.CW);
                    }

                    target = circlePath;
                }

                canvas.save();
                // The marker centre is 40 px left of where the item text starts (x + width),
                // halfway between top and bottom.
                canvas.translate(x + width - TEXT_INDENT, (float) (top + bottom) / 2f);
                canvas.drawPath(target, paint);
                canvas.restore();
            } else {
                // Without hardware acceleration, a plain circle is drawn

                canvas.drawCircle(x + width - TEXT_INDENT, ((float) (top + bottom) / 2f), BULLET_RADIUS, paint);
            }

            paint.setStyle(oldStyle);
        }

        // Width must already be set by getSize.
        canvas.drawText(text, start, end, x + width, y, paint);

        paint.setColor(oldColor);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Bullet width: level 0 gives 92, level 2 gives 196.
        if (label == null) {
            // A bullet

            width = (level + 1) * 52 + LEVEL_INDENT;
        } else {
            // An ordinal format
            width = (int) ((paint.measureText(label) + TEXT_INDENT) * (level + 1) + TEXT_INDENT);
        }

        return (int) (width + paint.measureText(text, start, end));
    }
}
