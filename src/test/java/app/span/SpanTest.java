/*
 * Checks the custom text spans by measuring each with a 30 px black paint and drawing it on a
 * fresh 600×300 bitmap. Expected widths are built from paint.measureText, and metrics are
 * hand-made FontMetricsInt values passed to chooseHeight. A transparent pixel (0) proves nothing
 * was painted there. The last test covers NumberLabels and FontMetricsScaler directly.
 */
package app.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import app.text.FontMetricsScaler;
import app.text.NumberLabels;
import iot.chinamobile.iotchannel.TestBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each span measured and drawn onto a bitmap, and the text helpers the spans use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpanTest {
    private Paint paint;
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Runs before every test, so each test gets a new paint, bitmap and canvas and never sees
     * pixels from another.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);
        bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Test
    public void paddedBackgroundPadsTheTextWithATOnEachSide() {
        PaddedBackgroundSpan span = new PaddedBackgroundSpan(Color.RED);
        int size = span.getSize(paint, "已办理", 0, 3, null);
        assertEquals((int) (paint.measureText("t") * 2 + paint.measureText("已办理")), size);
        // Drawn at x 10 between top 0 and bottom 80, baseline 60. Red near the top middle shows
        // the background fills the line height, and the empty pixel 3 px past the width shows it
        // stops there.
        span.draw(canvas, "已办理", 0, 3, 10, 0, 60, 80, paint);
        assertEquals(Color.RED, bitmap.getPixel(10 + size / 2, 2));
        assertEquals(0, bitmap.getPixel(10 + size + 3, 40));
        assertTrue(hasPixel(10, 20, 10 + size, 70, Color.BLACK));
    }

    @Test
    public void drawableSpanReservesTheTextWidthAndDrawsAtItsOwnSize() {
        DrawableSpan span = new DrawableSpan(new ColorDrawable(Color.BLUE), 20, 30);
        assertEquals((int) paint.measureText("图标"), span.getSize(paint, "图标", 0, 2, null));
        Paint.FontMetricsInt fm = metrics(-28, 7, -32, 9);
        span.chooseHeight("图标", 0, 2, 0, 0, fm);
        assertEquals(-9, fm.ascent);
        assertEquals(2, fm.descent);
        span.draw(canvas, "图标", 0, 2, 5, 0, 60, 80, paint);
        // Blue at (15, 70) but not at (15, 45) or (30, 70) means the drawable covers x 5 to 25 and
        // y 50 to 80, its own 20×30 size sitting on the line bottom.
        assertEquals(Color.BLUE, bitmap.getPixel(15, 70));
        assertEquals(0, bitmap.getPixel(15, 45));
        assertEquals(0, bitmap.getPixel(30, 70));

        // Each of the four metrics is multiplied by 1.5: −20→−30, 6→9, −24→−36, 8→12.
        LineHeightScaleSpan scale = new LineHeightScaleSpan(1.5f);
        fm = metrics(-20, 6, -24, 8);
        scale.chooseHeight("x", 0, 1, 0, 0, fm);
        assertEquals(-30, fm.ascent);
        assertEquals(9, fm.descent);
        assertEquals(-36, fm.top);
        assertEquals(12, fm.bottom);
    }

    @Test
    public void listMarkersMeasureByLevelAndDrawTheirMarker() {
        // A top-level bullet: 92 px before the text, a filled circle 40 px left of the text.
        ListMarkerSpan bullet = new ListMarkerSpan(0, Color.GREEN, 0);
        assertEquals((int) (92 + paint.measureText("套餐")), bullet.getSize(paint, "套餐", 0, 2, null));
        bullet.draw(canvas, "套餐", 0, 2, 0, 0, 30, 40, paint);
        // The circle centre lies 40 px left of the text at 92, so at x 52.
        assertEquals(Color.GREEN, bitmap.getPixel(52, 20));
        // The marker colour must not stay on the shared paint.
        assertEquals(Color.BLACK, paint.getColor());

        // Numbered: level 0 in digits, level 1 in Roman numerals, level 2 in letters.
        ListMarkerSpan roman = new ListMarkerSpan(1, Color.GREEN, 4);
        // Indent asserted as (marker width + 40) × (level + 1) + 40, truncated, plus the text
        // width; level 1, number 4 gives marker "iv." doubled.
        assertEquals((int) ((int) ((paint.measureText("iv.") + 40) * 2 + 40) + paint.measureText("套餐")),
                roman.getSize(paint, "套餐", 0, 2, null));
        ListMarkerSpan letter = new ListMarkerSpan(2, Color.GREEN, 3);
        assertEquals((int) ((int) ((paint.measureText("c.") + 40) * 3 + 40) + paint.measureText("套餐")),
                letter.getSize(paint, "套餐", 0, 2, null));
        ListMarkerSpan digits = new ListMarkerSpan(0, Color.GREEN, 3);
        digits.getSize(paint, "套餐", 0, 2, null);
        digits.draw(canvas, "套餐", 0, 2, 0, 100, 130, 140, paint);
        assertTrue(hasPixel(40, 100, 40 + (int) paint.measureText("3."), 140, Color.GREEN));
    }

    @Test
    public void multiLineTagWrapsEachTextAndGrowsTheLine() {
        MultiLineTagSpan span = new MultiLineTagSpan(200, Color.YELLOW, "中国移动物联网渠道销售", "已办理");
        assertEquals(200, span.getSize(paint, "x", 0, 1, null));
        assertEquals(200, span.getSize(paint, "x", 0, 1, new Paint.FontMetricsInt()));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.bottom - fm.top;
        int bottom = fm.bottom;
        span.chooseHeight("x", 0, 1, 0, 0, fm);
        // The growth of bottom must be whole lines of height bottom − top.
        int lines = (fm.bottom - bottom) / height;
        assertEquals(0, (fm.bottom - bottom) % height);
        // 140 px of text a line: the eleven characters take three lines or more, the short text one.
        int perLine = (int) (140 / paint.measureText("中"));
        // One line per short text plus ceil(11 / perLine). For example, if a character measured 30
        // px, 140 / 30 gives 4 a line, so 3 lines plus 1.
        assertEquals((11 + perLine - 1) / perLine + 1, lines);
        assertEquals(fm.top, fm.ascent);
        span.draw(canvas, "x", 0, 1, 0, 0, 30, fm.bottom - fm.top, paint);
        assertEquals(Color.YELLOW, bitmap.getPixel(100, 5));
        assertEquals(0, bitmap.getPixel(205, 5));
        // Text is drawn somewhere between x 60 and the tag's 200 px edge.
        assertTrue(hasPixel(60, 0, 200, fm.bottom - fm.top, Color.BLACK));
    }

    @Test
    public void numberLabelsAndMetricsScaling() {
        assertEquals("iv", NumberLabels.labelForNumber(4));
        assertEquals("xiv", NumberLabels.labelForNumber(14));
        assertEquals("mcmxcix", NumberLabels.labelForNumber(1999));
        assertEquals("0", NumberLabels.labelForNumber(0));
        // Indexes count like spreadsheet columns, 26 wrapping to aa, and a negative index falls
        // back to its digits.
        assertEquals("a", NumberLabels.labelForIndex(0));
        assertEquals("z", NumberLabels.labelForIndex(25));
        assertEquals("aa", NumberLabels.labelForIndex(26));
        assertEquals("ab", NumberLabels.labelForIndex(27));
        assertEquals("-1", NumberLabels.labelForIndex(-1));

        Paint.FontMetricsInt source = metrics(-15, 7, -18, 9);
        source.leading = 2;
        Paint.FontMetricsInt target = new Paint.FontMetricsInt();
        // Values truncate toward zero: −15 × 1.5 = −22.5 → −22, 7 × 1.5 = 10.5 → 10, leading 2 →
        // 3. The source keeps −15.
        FontMetricsScaler.scaleInto(source, target, 1.5f);
        assertEquals(-22, target.ascent);
        assertEquals(10, target.descent);
        assertEquals(3, target.leading);
        assertEquals(-15, source.ascent);
        // Scales in place: ascent −15 → −30, bottom 9 → 18. Target.top (−27) then differs from
        // source.top (−36).
        FontMetricsScaler.scale(source, 2f);
        assertEquals(-30, source.ascent);
        assertEquals(18, source.bottom);
        assertNotEquals(target.top, source.top);
    }

    private static Paint.FontMetricsInt metrics(int ascent, int descent, int top, int bottom) {
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        fm.ascent = ascent;
        fm.descent = descent;
        fm.top = top;
        fm.bottom = bottom;
        return fm;
    }

    /**
     * Returns true for an exact colour match in the rectangle clipped to the bitmap. Right and
     * bottom are exclusive.
     */
    private boolean hasPixel(int left, int top, int right, int bottom, int color) {
        for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), right); x++) {
            for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), bottom); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }
}
