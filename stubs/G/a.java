// Stand-in for media3 MediaSource. load() stands in for preparing it: it reads the stream once over
// its data source, on the loading thread, and tells what it declares.
package G;

import java.io.IOException;

public interface a {
    SourceInfo load() throws IOException;
}
