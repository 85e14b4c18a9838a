/*
 * Long-press callback over URL strings and an index; returns a boolean.
 */
package richtext;

import java.util.List;

public interface ImageLongClickListener {

    boolean onLongClick(List<String> urls, int position);

}
