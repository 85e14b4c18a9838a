/*
 * Callback that receives a LinkHolder through onParsed.
 */
package richtext;

import com.zzhoujay.richtext.LinkHolder;

public interface ParseCallback {

    void onParsed(LinkHolder richText);

}
