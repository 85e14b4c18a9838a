// Stand-in for lzy ImagePicker's ImageItem (not served): one chosen picture, its content uri and
// mime type. The uri is kept as text so the item stays Serializable inside an Intent.
package com.lzy.imagepicker.bean;

import android.net.Uri;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String mimeType;
    private String uriString;

    public Uri getUri() {
        return uriString == null ? null : Uri.parse(uriString);
    }

    public void setUri(Uri uri) {
        this.uriString = uri == null ? null : uri.toString();
    }

    @Override
    public String toString() {
        return "ImageItem{name=" + name + ", mimeType=" + mimeType + ", uri=" + uriString + "}";
    }
}
