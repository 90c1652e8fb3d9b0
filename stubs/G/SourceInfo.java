// Stand-in for what a prepared media3 MediaSource declares: its track groups (from a manifest), its
// duration (C.TIME_UNSET when unknown or live), whether it carries a picture, and how to read the
// WebVTT cues of each subtitle group.
package G;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class SourceInfo {
    public final ImmutableList<n.S_2> groups;
    public final long durationUs;
    public final boolean picture;
    public final Map<n.S_2, Callable<List<hls.WebVtt.Cue>>> text = new HashMap<>();

    public SourceInfo(ImmutableList<n.S_2> groups, long durationUs, boolean picture) {
        this.groups = groups;
        this.durationUs = durationUs;
        this.picture = picture;
    }
}
