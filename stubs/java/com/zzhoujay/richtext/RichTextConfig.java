// Stand-in for RichText's RichTextConfig (com.zzhoujay.richtext, not served): used as a type by
// richtext/DrawableProvider; holds the source text being rendered.
package com.zzhoujay.richtext;

public class RichTextConfig {

    public final String source;

    public RichTextConfig(String source) {
        this.source = source;
    }
}
