package app.playback;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class PlaybackUtils {

    public static Context ctx;
    public static volatile ShellBridge instance;
    public static final ConcurrentHashMap recorders = new ConcurrentHashMap<>();

    public static final boolean isHlsUrl(String url, String contentType) {
        Pattern pattern = Pattern.compile("\\.m3u8(\\?|$)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return pattern.matcher(url).find() || StringsKt.contains(contentType, "mpegurl", true);
    }

    public static final StreamSettings parsePlaylist(String text, String baseUrl) {
        StreamSettings info = new StreamSettings();
        // Bandwidth of the last #EXT-X-STREAM-INF tag, waiting for its URI line
        Long pendingBandwidth = null;
        for (String rawLine : text.split("\r\n|\n|\r", -1)) {
            String line = StringsKt.trim(rawLine).toString();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                info.isMaster = true;
                Long bandwidth = null;
                Matcher matcher = Pattern.compile("BANDWIDTH=(\\d+)").matcher(line);
                if (matcher.find()) {
                    try {
                        bandwidth = Long.parseLong(matcher.group(1));
                    } catch (NumberFormatException e) {
                        bandwidth = null;
                    }
                }
                pendingBandwidth = bandwidth != null ? bandwidth : 0L;
                continue;
            }
            if (line.startsWith("#EXT-X-TARGETDURATION")) {
                String value = line;
                int colon = line.indexOf(':');
                if (colon != -1) {
                    value = line.substring(colon + 1);
                }
                // Falls back to a target duration of 6 seconds
                int duration = 6;
                try {
                    duration = Integer.parseInt(StringsKt.trim(value).toString());
                } catch (NumberFormatException e) {
                    duration = 6;
                }
                info.targetDuration = duration;
                continue;
            }
            if (line.startsWith("#EXT-X-ENDLIST")) {
                info.endList = true;
                continue;
            }
            if (line.startsWith("#EXT-X-KEY") && !line.contains("METHOD=NONE")) {
                info.encrypted = true;
                continue;
            }
            if (!line.startsWith("#")) {
                String url = null;
                try {
                    url = new URL(new URL(baseUrl), line).toString();
                } catch (Throwable e) {
                    // lines that cannot be resolved against the base URL are skipped
                }
                if (url == null) {
                    continue;
                }
                if (pendingBandwidth != null) {
                    info.variants.add(new Pair<>(pendingBandwidth, url));
                    pendingBandwidth = null;
                    continue;
                }
                info.segments.add(url);
            }
        }
        return info;
    }

    public static File getDownloadDir() {
        File baseDir = ctx.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (baseDir == null) {
            baseDir = ctx.getFilesDir();
        }
        File dir = new File(baseDir, "AquaPlay");
        dir.mkdirs();
        return dir;
    }

    public static String sanitizeFileName(String name) {
        Pattern invalidChars = Pattern.compile("[<>:\"/\\\\|?*\\u0000-\\u001f]+");
        String cleaned = invalidChars.matcher(name).replaceAll(" ");
        Pattern whitespace = Pattern.compile("\\s+");
        String collapsed = whitespace.matcher(cleaned).replaceAll(" ");
        return StringsKt.take(StringsKt.trim(collapsed).toString(), 80);
    }
}
