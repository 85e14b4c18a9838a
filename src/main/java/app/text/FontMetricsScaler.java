/*
 * Multiplies the five integer font metrics by a factor, either in place or from a source into a
 * destination, truncating each product toward zero.
 */
package app.text;

import android.graphics.Paint;

/**
 * Scales the integer font metrics by a factor.
 */
public class FontMetricsScaler {

    public static void scale(Paint.FontMetricsInt target, float factor) {
        // The (int) cast truncates toward zero: ascent -11 times 1.5 is -16.5 and becomes -16, not
        // -17.
        target.top = (int) (target.top * factor);
        target.bottom = (int) (target.bottom * factor);
        target.ascent = (int) (target.ascent * factor);
        target.descent = (int) (target.descent * factor);
        target.leading = (int) (target.leading * factor);
    }

    public static void scaleInto(Paint.FontMetricsInt source, Paint.FontMetricsInt destination, float factor) {
        destination.top = (int) (source.top * factor);
        destination.bottom = (int) (source.bottom * factor);
        destination.ascent = (int) (source.ascent * factor);
        destination.descent = (int) (source.descent * factor);
        destination.leading = (int) (source.leading * factor);
    }
}
