// Stand-in for media3 HttpDataSource.RequestProperties: i the request headers, j their snapshot.
package s;

import java.util.HashMap;
import java.util.Map;

public final class RequestProperties {
    public final HashMap<String, String> i = new HashMap<>();
    public Map<String, String> j;

    public synchronized Map<String, String> snapshot() {
        if (j == null) j = new HashMap<>(i);
        return j;
    }
}
