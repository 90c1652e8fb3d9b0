/*
 * Plain mutable holder of two item lists, a retry limit starting at 6, and three flags.
 */
package app.playback;

import java.util.ArrayList;

public final class StreamSettings {
    public final ArrayList<kotlin.Pair<Long, String>> queuedItems = new ArrayList<>();

    public final ArrayList<String> pendingItems = new ArrayList<>();

    public int maxRetries = 6;

    public boolean hidden;

    public boolean active;

    public boolean closed;

    public StreamSettings() {
    }
}
