/*
 * JavaScript-callable methods that manage recordings in the download directory. Each recording has
 * a metadata file "<id>.json" whose "file" entry names its .ts media file. Live recorders are
 * found by id in PlaybackUtils.recorders. recStart creates and registers one, recStop and recDelete
 * finish it, and recList merges live recorder state with the saved metadata. Names that come from
 * the page or from metadata are passed through fileInDir before files are read, deleted or turned
 * into URLs.
 */
package app.playback;

import android.webkit.JavascriptInterface;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Recording API exposed to JavaScript. */
public final class RecordingBridge {
    /** Returns the named file in dir, or null if the name leads outside dir. */
    private static File fileInDir(File dir, String name) {
        // The check compares canonical paths. A separator is appended so that a sibling such as
        // "/dl2" is not taken as inside "/dl". A name such as "../x" gives null, and so does an
        // IOException.
        File child = new File(dir, name);
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return child.getCanonicalPath().startsWith(base) ? child : null;
        } catch (IOException e) {
            return null;
        }
    }

    @JavascriptInterface
    public final void recDelete(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        StreamRecorder recorder = (StreamRecorder) PlaybackUtils.recorders.get(id);
        if (recorder != null) {
            // A live recorder is finished first, and only then are its files deleted.
            recorder.finish("done");
        }
        File file = fileInDir(PlaybackUtils.getDownloadDir(), id + ".json");
        if (file == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
            File recording = fileInDir(PlaybackUtils.getDownloadDir(), json.optString("file"));
            if (recording != null) {
                recording.delete();
            }
        } catch (Throwable ignored) {
            // The metadata may be unreadable; the metadata file is removed anyway.
        }
        // The metadata file is removed even when reading it failed.
        file.delete();
    }

    @JavascriptInterface
    public final String recList() {
        ArrayList arrayList = new ArrayList();

        File[] files = PlaybackUtils.getDownloadDir().listFiles(new RecordingFileFilter());
        if (files != null) {
            for (File file : files) {
                try {
                    String fileId = file.getName();
                    Intrinsics.checkNotNullExpressionValue(fileId, "getName(...)");
                    if (fileId.endsWith(".json")) {
                        // Removing ".json" (5 characters) gives the id that the cache uses.
                        fileId = fileId.substring(0, fileId.length() - 5);
                        Intrinsics.checkNotNullExpressionValue(fileId, "substring(...)");
                    }
                    StreamRecorder recorder = (StreamRecorder) PlaybackUtils.recorders.get(fileId);
                    JSONObject json;
                    if (recorder != null) {
                        // The live state is serialized under the recorder's lock and parsed into a
                        // new object, so the puts below do not change recorder.state.
                        synchronized (recorder) {
                            String json2 = recorder.state.toString();
                            json = new JSONObject(json2);
                        }
                    } else {
                        String json2 = FilesKt.readText(file, Charsets.UTF_8);
                        json = new JSONObject(json2);
                    }
                    // Saved state "recording" with no live recorder means the recording did not
                    // finish in this process. It is shown as "done" if any bytes were saved,
                    // otherwise as "failed".
                    if (recorder == null && Intrinsics.areEqual(json.optString("state"), "recording")) {
                        json.put("state", json.optLong("bytes") > 0 ? "done" : "failed");
                    }

                    File actualFile = new File(PlaybackUtils.getDownloadDir(), json.optString("file"));
                    if (actualFile.exists()) {
                        // The byte count comes from the file on disk. A "done" entry whose file is
                        // gone becomes "missing".
                        json.put("bytes", actualFile.length());
                    } else if (Intrinsics.areEqual(json.optString("state"), "done")) {
                        json.put("state", "missing");
                    }
                    arrayList.add(json);
                } catch (Throwable ignored) {
                    // Unreadable entries are left out of the list.
                }
            }
        }
        if (arrayList.size() > 1) {
            StartTimeComparator comparator = new StartTimeComparator();
            if (arrayList.size() > 1) {
                // The list is sorted newest first by start time.
                Collections.sort(arrayList, comparator);
            }
        }
        String json3 = new JSONArray(arrayList).toString();
        Intrinsics.checkNotNullExpressionValue(json3, "toString(...)");
        return json3;
    }

    @JavascriptInterface
    public final String recPlayUrl(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        JSONObject json;
        try {
            // Every failure, including an id that leads outside the directory or unreadable
            // metadata, returns "" rather than throwing.
            File file = fileInDir(PlaybackUtils.getDownloadDir(), id + ".json");
            if (file == null) {
                return "";
            }
            json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
        } catch (Throwable ignored) {
            return "";
        }
        File fl2 = fileInDir(PlaybackUtils.getDownloadDir(), json.optString("file"));
        if (fl2 == null) {
            return "";
        }
        String absolutePath = fl2.getAbsolutePath();
        return "file://" + absolutePath;
    }

    @JavascriptInterface
    public final String recStart(String json) throws FileNotFoundException, JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONObject jsonObj = new JSONObject(json);
        String jsonUrl = jsonObj.optString("url");
        Intrinsics.checkNotNull(jsonUrl);
        // Only http and https addresses are accepted, and anything else throws
        // IllegalArgumentException.
        if (jsonUrl.startsWith("http://") || jsonUrl.startsWith("https://")) {
            String timePart = Long.toString(System.currentTimeMillis(), 36);
            Iterable range = RangesKt.until(0, 2);
            Intrinsics.checkNotNullParameter(range, "<this>");
            int capacity = range instanceof Collection ? ((Collection) range).size() : 10;
            ArrayList suffixChars = new ArrayList(capacity);
            Iterator it = range.iterator();
            // Random base-36 suffix so ids made in the same millisecond differ.
            while (it.hasNext()) {
                ((IntIterator) it).nextInt();
                suffixChars.add(Character.valueOf(
                        "0123456789abcdefghijklmnopqrstuvwxyz".charAt(Random.Default.nextInt(36))));
            }
            // The id is "r", then the base-36 time, then the suffix. With ".json" added, it
            // matches the pattern RecordingFileFilter accepts.
            String recordingId = "r" + timePart + CollectionsKt.joinToString(suffixChars, "", "", "", -1, "...", null);
            long timestamp = System.currentTimeMillis();
            String formattedTitle = jsonObj.optString("title");
            Intrinsics.checkNotNullExpressionValue(formattedTitle, "optString(...)");
            // The title falls back to the sanitized channel name, then to "Recording".
            String safeTitle = PlaybackUtils.sanitizeFileName(formattedTitle);
            if (safeTitle.length() == 0) {
                safeTitle = PlaybackUtils.sanitizeFileName(jsonObj.optString("chName"));
            }
            if (safeTitle.length() == 0) {
                safeTitle = "Recording";
            }
            String channelName = PlaybackUtils.sanitizeFileName(jsonObj.optString("chName"));

            // A positive stopIn is counted from the start and wins. Otherwise the request's stopAt
            // is used, or start plus 7200000 ms (two hours). For example, stopIn 600000 gives
            // start + 600000.
            JSONObject initData = new JSONObject().put("id", recordingId)
                    .put("title", safeTitle)
                    .put("chName", channelName)
                    .put("chKey", jsonObj.optString("chKey"))
                    .put("start", timestamp)
                    .put("stopAt", jsonObj.optLong("stopIn", 0) > 0 ? timestamp + jsonObj.optLong("stopIn") : jsonObj.optLong("stopAt", timestamp + 7200000))
                    .put("end", 0)
                    .put("state", "recording")
                    .put("error", "")
                    .put("bytes", 0);

            Locale loc = Locale.US;
            // Locale.US keeps the digits of the date part ASCII in the file name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm", loc);
            String timeStr1 = formatter.format(new Date(timestamp));
            if (channelName.length() == 0) {
                channelName = "Channel";
            }
            initData.put("file", timeStr1 + " " + channelName + " - " + safeTitle + ".ts");

            JSONObject headers = jsonObj.optJSONObject("headers");
            StreamRecorder recorder = new StreamRecorder(recordingId, jsonUrl, initData, headers);
            // The recorder is registered before saving and starting, so recStop and recList can
            // find it by id as soon as it runs.
            PlaybackUtils.recorders.put(recordingId, recorder);
            recorder.saveMetadata();
            recorder.start();

            try {
                ShellBridge shellBridge = PlaybackUtils.instance;
                if (shellBridge != null) {
                    // The page is told "<id>:recording" through the shell bridge when one exists.
                    shellBridge.combine("rec", recordingId + ":recording");
                }
            } catch (Throwable ignored) {
                // Notifying the page is best effort.
            }
            return recordingId;
        }
        throw new IllegalArgumentException("no stream address");
    }

    @JavascriptInterface
    public final void recStop(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // An id with no live recorder is a no-op.
        StreamRecorder recorder = (StreamRecorder) PlaybackUtils.recorders.get(id);
        if (recorder != null) {
            recorder.finish("done");
        }
    }
}
