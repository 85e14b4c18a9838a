package richtext;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichTextConfig;

/**
 * Supplies the Drawable for one image, given its holder, the config and the target TextView.
 */
public interface DrawableProvider {

    /**
     * 获取图片Drawable
     *
     * @param holder   保存图片状态
     * @param config   RichText 配置
     * @param textView 显示图片的TextView
     * @return 图片Drawable
     */
    Drawable getDrawable(ImageHolder holder, RichTextConfig config, TextView textView);

}
