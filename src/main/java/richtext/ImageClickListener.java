/*
 * Callback for an image click, given URL strings and an index.
 */
package richtext;

import java.util.List;

/**
 * 点击图片
 */
public interface ImageClickListener {

    void onClick(List<String> urls, int position);

}
