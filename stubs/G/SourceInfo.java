// Stand-in for what a prepared media3 MediaSource declares: its track groups (from a manifest), its
// duration (C.TIME_UNSET when unknown or live), and whether it carries a picture.
package G;

import com.google.common.collect.ImmutableList;

public final class SourceInfo {
    public final ImmutableList<n.S_2> groups;
    public final long durationUs;
    public final boolean picture;

    public SourceInfo(ImmutableList<n.S_2> groups, long durationUs, boolean picture) {
        this.groups = groups;
        this.durationUs = durationUs;
        this.picture = picture;
    }
}
