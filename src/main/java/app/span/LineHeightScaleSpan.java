/*
 * Scales every font metric of a line by one fixed factor, so the line height changes in
 * proportion.
 */
package app.span;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class LineHeightScaleSpan implements LineHeightSpan {
    private float scale;

    public LineHeightScaleSpan(float scale) {
        this.scale = scale;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        // The int cast truncates toward zero, so with scale 1.5 an ascent of -15 becomes -22.
        fm.ascent = (int) ((float) fm.ascent * scale);
        fm.top = (int) ((float) fm.top * scale);

        fm.descent = (int) ((float) fm.descent * scale);
        fm.bottom = (int) ((float) fm.bottom * scale);
    }
}
