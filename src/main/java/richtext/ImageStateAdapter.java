/*
 * Implements every ImageStateListener method with an empty body, so a subclass overrides only the
 * callbacks it needs. The class is abstract, so it is used only through subclasses.
 */
package richtext;

import com.zzhoujay.richtext.ImageHolder;

public abstract class ImageStateAdapter implements ImageStateListener {

    @Override
    public void onStart(ImageHolder imageHolder) {

    }

    @Override
    public void onFailure(ImageHolder imageHolder, Exception e) {

    }

    @Override
    public void onSizeReady(ImageHolder imageHolder, int width, int height) {

    }

    @Override
    public void onImageReady(ImageHolder imageHolder, int width, int height, ImageHolder.SizeHolder imageType) {

    }

    @Override
    public void onEnd(ImageHolder imageHolder) {

    }

}
