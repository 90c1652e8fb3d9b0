// A small HLS playlist reader for the player stand-ins (media3 and Archos medialib): the variants
// (#EXT-X-STREAM-INF) and renditions (#EXT-X-MEDIA, with their URI) of a master playlist, and the
// duration of a media playlist that ends (#EXT-X-ENDLIST).
package hls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MasterPlaylist {
    /** One variant (type "VIDEO") or one rendition (TYPE AUDIO, SUBTITLES or CLOSED-CAPTIONS). */
    public static final class Rendition {
        public String type;
        public String groupId;
        public String audioGroupId;
        public String language;
        public String name;
        public String codecs;
        public String instreamId;
        public String uri;
        public boolean isDefault;
        public int channels = -1;
        public int width = -1;
        public int height = -1;
        public int bandwidth = -1;
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public final List<Rendition> variants = new ArrayList<>();
    public final List<Rendition> media = new ArrayList<>();
    /** Total of the #EXTINF durations when the playlist ends, else -1. */
    public long durationUs = -1;

    /** Returns null when the text is not an HLS playlist. */
    public static MasterPlaylist parse(String text) {
        String[] lines = text.split("\r?\n");
        // Text that does not start with #EXTM3U gives null here, while media3's HLS parser throws
        // on it.
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) return null;
        MasterPlaylist playlist = new MasterPlaylist();
        Rendition pending = null;
        double seconds = 0;
        boolean ended = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pending = rendition("VIDEO", line);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Rendition media = rendition(null, line);
                if (media.type != null) playlist.media.add(media);
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8).split(",", 2)[0].trim();
                try {
                    seconds += Double.parseDouble(value);
                } catch (NumberFormatException ignored) {
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && pending != null) {
                playlist.variants.add(pending);
                pending = null;
            }
        }
        if (ended) playlist.durationUs = Math.round(seconds * 1_000_000);
        return playlist;
    }

    private static Rendition rendition(String type, String line) {
        Rendition r = new Rendition();
        r.type = type;
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"")) value = value.substring(1, value.length() - 1);
            switch (m.group(1)) {
                case "TYPE": if (r.type == null) r.type = value; break;
                case "GROUP-ID": r.groupId = value; break;
                case "AUDIO": r.audioGroupId = value; break;
                case "LANGUAGE": r.language = value; break;
                case "NAME": r.name = value; break;
                case "CODECS": r.codecs = value; break;
                case "INSTREAM-ID": r.instreamId = value; break;
                case "URI": r.uri = value; break;
                case "DEFAULT": r.isDefault = value.equals("YES"); break;
                case "CHANNELS": r.channels = leadingInt(value); break;
                case "BANDWIDTH": r.bandwidth = leadingInt(value); break;
                case "RESOLUTION":
                    String[] size = value.split("x");
                    if (size.length == 2) {
                        r.width = leadingInt(size[0]);
                        r.height = leadingInt(size[1]);
                    }
                    break;
                default:
            }
        }
        return r;
    }

    private static int leadingInt(String value) {
        Matcher m = Pattern.compile("^\\d+").matcher(value.trim());
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /** The CODECS of the first variant that refers to an audio group. */
    public String codecsOfGroup(String groupId) {
        for (Rendition variant : variants) {
            if (groupId != null && groupId.equals(variant.audioGroupId)) return variant.codecs;
        }
        return null;
    }

    private static final String[] VIDEO_CODECS = {"avc1", "avc3", "hvc1", "hev1", "vp09", "av01"};
    private static final String[] VIDEO_TYPES = {"video/avc", "video/avc", "video/hevc", "video/hevc", "video/x-vnd.on2.vp9", "video/av01"};
    private static final String[] AUDIO_CODECS = {"mp4a", "ac-3", "ec-3", "opus"};
    private static final String[] AUDIO_TYPES = {"audio/mp4a-latm", "audio/ac3", "audio/eac3", "audio/opus"};

    /** The first video codec in a CODECS list, or null. */
    public static String videoCodec(String codecs) {
        return codec(codecs, VIDEO_CODECS);
    }

    /** The first audio codec in a CODECS list, or null. */
    public static String audioCodec(String codecs) {
        return codec(codecs, AUDIO_CODECS);
    }

    /** The MIME type of a codec, or null. */
    public static String mimeType(String codec) {
        // Each prefix maps to one fixed type, so every mp4a codec gives audio/mp4a-latm, while
        // media3 picks by object type (audio/mpeg for mp4a.40.34); media3 also knows codecs
        // missing here, such as vp08.
        for (int k = 0; codec != null && k < VIDEO_CODECS.length; k++) {
            if (codec.startsWith(VIDEO_CODECS[k])) return VIDEO_TYPES[k];
        }
        for (int k = 0; codec != null && k < AUDIO_CODECS.length; k++) {
            if (codec.startsWith(AUDIO_CODECS[k])) return AUDIO_TYPES[k];
        }
        return null;
    }

    private static String codec(String codecs, String[] prefixes) {
        if (codecs == null) return null;
        for (String codec : codecs.split(",")) {
            for (String prefix : prefixes) {
                if (codec.trim().startsWith(prefix)) return codec.trim();
            }
        }
        return null;
    }
}
