/*
 * What parsePlaylist reads from an HLS playlist: the variants of a master playlist with their
 * bandwidths, the media segments, the target duration (6 s unless given), and whether it is a
 * master playlist, has ended or is encrypted.
 */
package app.playback;

import java.util.ArrayList;

public final class StreamSettings {
    public final ArrayList<kotlin.Pair<Long, String>> variants = new ArrayList<>();

    public final ArrayList<String> segments = new ArrayList<>();

    public int targetDuration = 6;

    public boolean endList;

    public boolean isMaster;

    public boolean encrypted;

    public StreamSettings() {
    }
}
