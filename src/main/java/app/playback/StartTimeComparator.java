/*
 * Orders recording metadata newest first by "start". A missing start reads as 0, so it sorts last.
 */
package app.playback;

import java.util.Comparator;

import org.json.JSONObject;

/** Orders recordings newest first by their start time. */
public final class StartTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Long second = ((JSONObject) obj2).optLong("start");
        Long first = ((JSONObject) obj).optLong("start");
        if (second == first) {
            return 0;
        }
        // Comparing second to first reverses the natural order: starts 200 and 100 put 200 first.
        return second.compareTo(first);
    }
}
