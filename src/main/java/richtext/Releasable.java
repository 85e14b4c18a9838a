/*
 * A resource with a close method that may throw IOException.
 */
package richtext;

import java.io.IOException;

public interface Releasable {
    void close() throws IOException;
}
