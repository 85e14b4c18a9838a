/*
 * A source that opens an InputStream and is closed through Releasable.
 */
package richtext;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSource extends Releasable {
    InputStream openStream() throws IOException;
}
