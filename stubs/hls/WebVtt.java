// A small WebVTT reader for the player stand-ins (media3 and Archos medialib): the start, end and
// text of each cue in the segments of a subtitle rendition's media playlist. No styling: cue
// settings are ignored and tags are dropped from the text.
package hls;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebVtt {
    /** One cue, its times in ms from the start of the stream. */
    public static final class Cue {
        public final long startMs;
        public final long endMs;
        public final String text;

        Cue(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    /** Reads a URL as text, with the stream's headers. */
    public interface Fetch {
        String get(String url) throws IOException;
    }

    private static final Pattern TIME = Pattern.compile("(?:(\\d+):)?(\\d+):(\\d+)\\.(\\d{3})");

    /** The cues of every segment of the media playlist at uri (relative to base), in order. */
    public static List<Cue> read(String base, String uri, Fetch fetch) throws IOException {
        String playlist = URI.create(base).resolve(uri).toString();
        List<Cue> cues = new ArrayList<>();
        for (String line : fetch.get(playlist).split("\r?\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                parse(fetch.get(URI.create(playlist).resolve(line.trim()).toString()), cues);
            }
        }
        return cues;
    }

    private static void parse(String text, List<Cue> out) {
        for (String block : text.split("\r?\n\\s*\r?\n")) {
            String[] lines = block.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String[] times = lines[i].split("-->");
                if (times.length != 2) continue;
                long start = millis(times[0].trim());
                long end = millis(times[1].trim().split("\\s+")[0]);
                StringBuilder cue = new StringBuilder();
                for (int j = i + 1; j < lines.length; j++) {
                    if (cue.length() > 0) cue.append('\n');
                    cue.append(lines[j].replaceAll("<[^>]*>", "")
                            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                }
                if (start >= 0 && end > start) out.add(new Cue(start, end, cue.toString()));
                break;
            }
        }
    }

    /** A WebVTT timestamp ([hh:]mm:ss.ttt) in ms, or -1. */
    private static long millis(String time) {
        Matcher m = TIME.matcher(time);
        if (!m.matches()) return -1;
        long hours = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        return ((hours * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(m.group(4));
    }
}
