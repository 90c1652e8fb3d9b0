// Stand-in for the media3 media sources (progressive, HLS, DASH) and their factories: the item's URI
// read through the factory's data source, and so the WebVTT subtitle renditions of an HLS master.
package G;

import android.net.Uri;

import hls.MasterPlaylist;
import hls.WebVtt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableList;

public final class UriSource implements a {
    public static final int PROGRESSIVE = 0;
    public static final int HLS = 1;
    public static final int DASH = 2;

    public final int kind;
    public final n.z_2 mediaItem;
    public final s.g_2 dataSourceFactory;

    public UriSource(int kind, n.z_2 mediaItem, s.g_2 dataSourceFactory) {
        this.kind = kind;
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** MediaSource.Factory of one kind: d setDrmSessionManagerProvider, b createMediaSource. */
    public static class Factory implements C_2 {
        final int kind;
        final s.g_2 dataSourceFactory;

        public Factory(int kind, s.g_2 dataSourceFactory) {
            this.kind = kind;
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public C_2 d(z.DrmSessionManagerProvider provider) {
            // The provider is dropped in this stub, unlike media3's factories, which keep it for
            // the sources they create; no source here uses DRM.
            return this;
        }

        @Override
        public a b(n.z_2 mediaItem) {
            return new UriSource(kind, mediaItem, dataSourceFactory);
        }
    }

    @Override
    public SourceInfo load() throws IOException {
        // A manifest is read whole; of a progressive stream only the first bytes are read.
        byte[] data = read(mediaItem.uri, kind == PROGRESSIVE ? 16 * 1024 : 4 * 1024 * 1024);
        if (kind == PROGRESSIVE) {
            // Duration is always unset and no track groups are declared, whereas a real
            // progressive source reports both once its extractor has read the stream.
            return new SourceInfo(ImmutableList.of(), -9223372036854775807L, !isAudioOnly(data));
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (kind == DASH) {
            if (!text.contains("<MPD")) throw new n.G_2("not a DASH manifest");
            // The MPD is only checked for its root tag; unlike media3's DASH source, no periods,
            // tracks or duration are taken from it.
            return new SourceInfo(ImmutableList.of(), -9223372036854775807L, true);
        }
        MasterPlaylist playlist = MasterPlaylist.parse(text);
        if (playlist == null) throw new n.G_2("not an HLS playlist");
        long durationUs = playlist.durationUs < 0 ? -9223372036854775807L : playlist.durationUs;
        Map<n.S_2, String> subtitles = new HashMap<>();
        ImmutableList<n.S_2> groups = trackGroups(playlist, subtitles);
        boolean picture = groups.isEmpty();
        for (n.S_2 group : groups) picture |= group.c == 2;
        SourceInfo info = new SourceInfo(groups, durationUs, picture);
        subtitles.forEach((group, uri) -> info.text.put(group, () -> WebVtt.read(mediaItem.uri, uri,
                url -> new String(read(url, 4 * 1024 * 1024), StandardCharsets.UTF_8))));
        return info;
    }

    private byte[] read(String uri, int limit) throws IOException {
        s.h_2 source = dataSourceFactory.a();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.i(new s.l_2(Uri.parse(uri), 0L));
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < limit && (n = source.w(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            source.close();
        }
        return out.toByteArray();
    }

    /** An ID3 tag or an MPEG audio / ADTS frame header at the start: a stream with sound only. */
    private static boolean isAudioOnly(byte[] data) {
        if (data.length >= 3 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') return true;
        return data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0;
    }

    /**
     * Video variants form one group; each audio, subtitle and caption rendition forms its own. The
     * URI of each subtitle rendition goes to subtitles.
     */
    private static ImmutableList<n.S_2> trackGroups(MasterPlaylist playlist, Map<n.S_2, String> subtitles) {
        List<n.S_2> groups = new ArrayList<>();
        List<n.q_2> video = new ArrayList<>();
        List<n.q_2> audioVariants = new ArrayList<>();
        for (MasterPlaylist.Rendition variant : playlist.variants) {
            n.q_2 format = new n.q_2();
            format.i = variant.bandwidth;
            format.r = variant.width;
            format.s = variant.height;
            String videoCodec = MasterPlaylist.videoCodec(variant.codecs);
            boolean isVideo = variant.height > 0 || variant.codecs == null || videoCodec != null;
            format.j = isVideo ? videoCodec : MasterPlaylist.audioCodec(variant.codecs);
            format.m = MasterPlaylist.mimeType(format.j);
            (isVideo ? video : audioVariants).add(format);
        }
        if (!video.isEmpty()) groups.add(new n.S_2(2, video.toArray(new n.q_2[0])));
        if (!audioVariants.isEmpty()) groups.add(new n.S_2(1, audioVariants.toArray(new n.q_2[0])));
        for (int type : new int[] {1, 3}) {
            for (MasterPlaylist.Rendition media : playlist.media) {
                boolean isAudio = media.type.equals("AUDIO");
                if (isAudio != (type == 1) || media.type.equals("VIDEO")) continue;
                n.q_2 format = new n.q_2();
                format.b = media.name;
                format.d = media.language;
                format.e = media.isDefault ? 1 : 0;
                format.z = media.channels;
                if (isAudio) {
                    format.j = MasterPlaylist.audioCodec(playlist.codecsOfGroup(media.groupId));
                    format.m = MasterPlaylist.mimeType(format.j);
                } else if (media.type.equals("CLOSED-CAPTIONS")) {
                    String id = media.instreamId == null ? "" : media.instreamId;
                    format.m = id.startsWith("CC") ? "application/cea-608" : "application/cea-708";
                } else {
                    format.m = "text/vtt";
                }
                n.S_2 group = new n.S_2(type, format);
                if (format.m.equals("text/vtt") && media.uri != null) subtitles.put(group, media.uri);
                groups.add(group);
            }
        }
        return ImmutableList.copyOf(groups);
    }
}
