package iot.chinamobile.iotchannel.widget;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import iot.chinamobile.iotchannel.R;

/**
 * Image loader for the image picker. Glide is not available, so pictures are loaded with Picasso.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        sized(Picasso.with(activity)
                .load(toUri(path))
                .placeholder(R.mipmap.ic_image_error)
                .error(R.mipmap.ic_image_error), width, height)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }

    /**
     * Negative sides are clamped to 0. At least one side is positive here, so a single known side
     * sizes the image.
     */
    private static RequestCreator sized(RequestCreator request, int width, int height) {
        // Picasso refuses a resize without a positive side, so unknown sizes load as they are.
        if (width > 0 || height > 0) {
            return request.resize(Math.max(width, 0), Math.max(height, 0)).centerInside();
        }
        return request;
    }

    /**
     * "http" also matches "https". Any other string is taken as a local file path. Null becomes an
     * empty path so that new File does not throw.
     */
    private static Uri toUri(String path) {
        if (path != null && (path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:"))) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path == null ? "" : path));
    }
}
