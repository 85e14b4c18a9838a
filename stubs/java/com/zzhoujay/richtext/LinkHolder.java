// Stand-in for RichText's LinkHolder (com.zzhoujay.richtext, not served): used as a type by
// richtext/ParseCallback; holds one link's url.
package com.zzhoujay.richtext;

public class LinkHolder {

    private final String url;

    public LinkHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
