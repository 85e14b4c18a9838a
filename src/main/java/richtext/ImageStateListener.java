/*
 * Callbacks for stages of an image's handling, each given the ImageHolder; others add an exception
 * or a width and height.
 */
package richtext;

import com.zzhoujay.richtext.ImageHolder;

public interface ImageStateListener {

    void onStart(ImageHolder imageHolder);

    void onFailure(ImageHolder imageHolder, Exception e);

    void onSizeReady(ImageHolder imageHolder, int width, int height);

    void onImageReady(ImageHolder imageHolder, int width, int height, ImageHolder.SizeHolder imageType);

    void onEnd(ImageHolder imageHolder);

}
