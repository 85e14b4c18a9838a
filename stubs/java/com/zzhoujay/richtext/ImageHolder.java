// Stand-in for RichText's ImageHolder (com.zzhoujay.richtext, not served): used as a type by the
// richtext/ callbacks; holds the image's source and position in the text.
package com.zzhoujay.richtext;

public class ImageHolder {

    private final String source;
    private final int position;

    public ImageHolder(String source, int position) {
        this.source = source;
        this.position = position;
    }

    public String getSource() {
        return source;
    }

    public int getPosition() {
        return position;
    }

    /** An image's size in pixels. */
    public static class SizeHolder {

        private final int width;
        private final int height;

        public SizeHolder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
