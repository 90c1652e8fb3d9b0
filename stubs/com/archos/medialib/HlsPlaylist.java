/*
 * Part of the Archos medialib stand-in: reads what the stand-in AvosMediaPlayer reports from an
 * HLS playlist. A master playlist gives the video variants (#EXT-X-STREAM-INF RESOLUTION, CODECS)
 * and the audio and subtitle renditions (#EXT-X-MEDIA TYPE, NAME, LANGUAGE, DEFAULT); a media
 * playlist that ends (#EXT-X-ENDLIST) gives its length, the sum of its #EXTINF durations.
 */
package com.archos.medialib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HlsPlaylist {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    static final class Track {
        String name = "";
        String language = "";
        String codec = "";
        int width;
        int height;
        boolean isDefault;
    }

    final List<Track> video = new ArrayList<>();
    final List<Track> audio = new ArrayList<>();
    final List<Track> text = new ArrayList<>();
    /** Length in ms of a media playlist that ends, else -1 (live or unknown). */
    long durationMs = -1;

    static HlsPlaylist parse(String body) {
        HlsPlaylist playlist = new HlsPlaylist();
        if (!body.trim().startsWith("#EXTM3U")) return playlist;
        String audioCodec = "";
        double seconds = 0;
        boolean ended = false;
        for (String raw : body.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = attributes(line);
                Track track = new Track();
                String resolution = attributes.get("RESOLUTION");
                int x = resolution == null ? -1 : resolution.indexOf('x');
                if (x > 0) {
                    track.width = Integer.parseInt(resolution.substring(0, x));
                    track.height = Integer.parseInt(resolution.substring(x + 1));
                }
                String codecs = attributes.get("CODECS");
                for (String codec : codecs == null ? new String[0] : codecs.split(",")) {
                    codec = codec.trim();
                    if (isAudio(codec)) {
                        if (audioCodec.isEmpty()) audioCodec = codec;
                    } else if (track.codec.isEmpty()) {
                        track.codec = codec;
                    }
                }
                playlist.video.add(track);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                Track track = new Track();
                track.name = attributes.getOrDefault("NAME", "");
                track.language = attributes.getOrDefault("LANGUAGE", "");
                track.isDefault = "YES".equals(attributes.get("DEFAULT"));
                if ("AUDIO".equals(attributes.get("TYPE"))) playlist.audio.add(track);
                if ("SUBTITLES".equals(attributes.get("TYPE"))) playlist.text.add(track);
            } else if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        for (Track track : playlist.audio) track.codec = audioCodec;
        if (ended) playlist.durationMs = Math.round(seconds * 1000);
        return playlist;
    }

    private static boolean isAudio(String codec) {
        return codec.startsWith("mp4a") || codec.startsWith("ac-3") || codec.startsWith("ec-3")
                || codec.startsWith("opus");
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"")) value = value.substring(1, value.length() - 1);
            attributes.put(m.group(1), value);
        }
        return attributes;
    }
}
