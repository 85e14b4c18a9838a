/*
 * Draws a rounded colored block of fixed width in place of the span text and fills it with the
 * given texts, each wrapped into lines. On its first call that passes font metrics, getSize splits
 * every text into line ranges and caches them. chooseHeight then adds one text line of height per
 * range, and draw paints the background and writes each range on its own line. chooseHeight and
 * draw both read the cached ranges, so getSize must have run with metrics first.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MultiLineTagSpan extends ReplacementSpan implements LineHeightSpan {
    private static final float CORNER_RADIUS = 10;
    private static final int LEFT_MARGIN = 30;

    private Drawable background;
    private int width;

    private int lineHeight;
    private int baseline;

    private CharSequence[] texts;
    private List<Pair<Integer, Integer>> ranges;

    public MultiLineTagSpan(int width, int color, CharSequence... texts) {
        this.width = width;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(CORNER_RADIUS);

        this.background = drawable;
        this.texts = texts;
    }

    /**
     * Returns start and end index pairs that cover from to to in order, cutting each line where
     * measureFit finds the width limit.
     */
    private List<Pair<Integer, Integer>> splitLines(CharSequence text, int from, int to, Paint paint) {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();

        // First line. May be shorter
        int rangeEnd = measureFit(text, from, to, paint);
        ranges.add(new Pair<>(from, rangeEnd));

        int start = rangeEnd;

        // Later lines are measured in full from their own start, like the first line; a line
        // holds at least one character, so one wider than the block cannot stall the loop.
        while (start < to) {
            rangeEnd = Math.max(measureFit(text, start, to, paint), start + 1);

            ranges.add(new Pair<>(start, rangeEnd));
            start = rangeEnd;
        }

        return ranges;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        int lineCount = ranges.size();

        // Example: top -20 and bottom 5 give a height of 25; with three ranges the bottom and
        // descent become 5 + 75 = 80.
        int height = fm.bottom - fm.top;

        this.lineHeight = height;
        // The baseline is stored as the distance from the line top, which draw uses to place the
        // first range.
        this.baseline = -fm.top;

        // Finally, adjust the height and set
        fm.ascent = fm.top;
        fm.descent = fm.bottom = fm.bottom + height * lineCount;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Draw the background
        background.setBounds((int) x, top, (int) x + width, bottom);
        background.draw(canvas);

        // Start drawing the text
        int split = 0;
        // With top 0, baseline 20 and lineHeight 25, the first range is drawn at y 32, because 25
        // / 2 is 12 in integer math.
        int currentTop = baseline + lineHeight / 2 + top;
        CharSequence currentSource;

        float currentX = x + LEFT_MARGIN;

        // Ranges were appended text by text in order, so split moves to the next text each time a
        // range reaches the end of the current one.
        for (Pair<Integer, Integer> range: ranges) {
            currentSource = texts[split];
            // Text starts at x plus twice LEFT_MARGIN, which is 60 pixels in from the block edge.
            canvas.drawText(currentSource, range.first, range.second, currentX + LEFT_MARGIN, currentTop, paint);

            if (range.second >= currentSource.length()) {
                split++;
            }

            currentTop += lineHeight;
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Without metrics the call only reports the fixed width and leaves the ranges uncomputed.
        if (fm == null) {
            return width;
        }

        // Ranges are built only once, so later calls with another paint reuse the first split.
        if (ranges != null) {
            // Already calculated
            return width;
        }

        ranges = new ArrayList<>();
        for (CharSequence source : texts) {
            ranges.addAll(splitLines(source, 0, source.length(), paint));
        }

        return width;
    }

    private int measureFit(CharSequence source, int start, int end, Paint paint) {
        int i = start;
        float substringWidth = paint.measureText(source, start, i);

        while (true) {
            // The limit is the block width minus 60, equal to the two LEFT_MARGIN offsets draw
            // applies. With width 300 and 50-pixel characters, five characters measure 250, which
            // is not below 240, so measureFit returns start + 4.
            if (substringWidth < width - 60) {
                i++;
            } else {
                break;
            }

            // Once i passes end, the whole rest of the text fits, and the method returns end.
            if (i > end) {
                break;
            }

            substringWidth = paint.measureText(source, start, i);
        }

        // If the limit is zero or less, the loop stops at once and the result is start - 1.
        return i - 1;
    }
}
