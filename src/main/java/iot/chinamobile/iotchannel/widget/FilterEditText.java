/*
 * Adds one InputFilter to each new field, on top of any filters it already has. Android runs it on
 * each typed or pasted span, and it returns the span with every emoji-related char removed.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

/**
 * Text input that drops emoji and other symbols outside the Basic Multilingual Plane as they are
 * typed or pasted, so form fields only carry text the servers can store.
 */
public class FilterEditText extends AppCompatEditText {

    public FilterEditText(Context context) {
        super(context);
        addEmojiFilter();
    }

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public FilterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    /**
     * Copies the existing filters and appends this one, so XML-set filters such as maxLength keep
     * working.
     */
    private void addEmojiFilter() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = new EmojiFilter();
        setFilters(filters);
    }

    static class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Built only at the first dropped char, from the chars kept so far. Example: "ab😀c"
            // starts it as "ab" at the first surrogate, skips both halves and appends "c", giving
            // "abc".
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiPart(c)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the source unchanged
            return kept == null ? null : kept.toString();
        }

        /**
         * Surrogates are the two halves of every char outside the Basic Multilingual Plane. The
         * rest are the U+2600–U+27BF symbol and dingbat blocks, the variation selector U+FE0F, the
         * zero-width joiner U+200D and the combining keycap U+20E3.
         */
        private boolean isEmojiPart(char c) {
            return Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)
                    || c == 0xFE0F || c == 0x200D || c == 0x20E3;
        }
    }
}
