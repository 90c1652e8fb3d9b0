/*
 * Records a remote stream into a file in the download directory on its own thread, keeping
 * progress in the shared JSON `state` (bytes, error, state, end). `run` chooses HLS playlist
 * polling or a raw byte copy. Both loops end when `stopped` is set or the clock passes `state`'s
 * stopAt, retry failures up to twelve times in a row, and send data through `writeBytes`. `finish`
 * takes effect only while `state` holds "recording"; it closes the connection and file, drops the
 * recorders entry, writes `state` to a sidecar JSON file and posts an event.
 */
package app.playback

import android.util.Log
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONObject

class StreamRecorder(
    val recordId: String,
    val streamUrl: String,
    @JvmField
    val state: JSONObject,
    val headers: JSONObject?
) : Thread("rec-$recordId") {
    /**
     * Sidecar file holding the serialized `state`; each `saveMetadata` call overwrites it.
     */
    val metaFile = File(PlaybackUtils.getDownloadDir(), "$recordId.json")

    /**
     * Opened at construction, so the target file is created or truncated before the thread starts;
     * `getString` throws if `state` has no "file" key.
     */
    val output = FileOutputStream(File(PlaybackUtils.getDownloadDir(), state.getString("file")))

    @Volatile
    var stopped = false

    /**
     * Holds the most recently opened connection so that `finish`, possibly on another thread, can
     * disconnect it and unblock a pending read.
     */
    @Volatile
    var connection: HttpURLConnection? = null
    /**
     * Shared by both loops and reset to 0 after each good response; the 13th failure in a row is
     * rethrown.
     */
    var retryCount = 0
    /**
     * Segment URLs already seen, oldest first, capped at 400; this keeps playlist refreshes from
     * downloading a segment twice.
     */
    val recentSegments = ArrayList<String>()

    @Volatile
    var lastError = ""

    override fun run() {
        try {
            if (PlaybackUtils.isHlsUrl(streamUrl, "")) {
                recordPlaylist(streamUrl)
            } else {
                recordStream()
            }
        } catch (error: Throwable) {
            setError(error.message ?: "failed")
        }
        // If nothing was written and no error was stored, the last retried failure becomes the
        // reported error.
        if (state.optLong("bytes") == 0L) {
            val message = state.optString("error")
            if (message.isEmpty() && lastError.isNotEmpty()) {
                setError(lastError)
            }
        }
        // Any written bytes count as "done", even when an exception ended the run.
        finish(if (state.optLong("bytes") > 0L) "done" else "failed")
    }

    fun recordStream() {
        val buffer = ByteArray(65536)
        while (!stopped && System.currentTimeMillis() < state.optLong("stopAt")) {
            try {
                val currentConnection = openConnection(streamUrl)
                val status = currentConnection.responseCode
                if (status != 200) {
                    throw RuntimeException("HTTP $status")
                }
                // The server may answer with a playlist instead of a raw stream
                if (PlaybackUtils.isHlsUrl(currentConnection.url.toString(), currentConnection.contentType ?: "")) {
                    currentConnection.disconnect()
                    // Switches to playlist mode using the URL after redirects, and returns so the
                    // raw loop does not resume.
                    recordPlaylist(currentConnection.url.toString())
                    return
                }
                retryCount = 0
                currentConnection.inputStream.use { stream ->
                    while (!stopped && System.currentTimeMillis() < state.optLong("stopAt")) {
                        val length = stream.read(buffer)
                        // End of stream leaves the read loop; the outer loop reconnects after the
                        // pause.
                        if (length < 0) {
                            break
                        }
                        writeBytes(length, buffer)
                    }
                }
            } catch (error: Throwable) {
                // A failure caused by stopping (such as `finish` disconnecting) ends quietly and
                // is not counted.
                if (stopped) {
                    return
                }
                lastError = error.message ?: "failed"
                // Prefix increment: on the 13th consecutive failure `retryCount` becomes 13 and
                // the error goes to `run`.
                if (++retryCount > 12) {
                    throw error
                }
            }
            if (!stopped && System.currentTimeMillis() < state.optLong("stopAt")) {
                sleep(2000)
            }
        }
    }

    fun recordPlaylist(playlistUrl: String) {
        var rollingInitial = true
        var currentUrl = playlistUrl
        while (!stopped && System.currentTimeMillis() < state.optLong("stopAt")) {
            val settings = try {
                // The response URL is the one after redirects and serves as the base for relative
                // entries.
                val (playlistText, playlistResponseUrl) = fetchPlaylist(currentUrl)
                val parsed = PlaybackUtils.parsePlaylist(playlistText, playlistResponseUrl)
                if (parsed.isMaster) {
                    // Playlist of variants: continue with the highest-ranked one
                    val variantUrl = parsed.variants.maxByOrNull { it.first }?.second
                        ?: throw RuntimeException("empty playlist")
                    // `retryCount` is not reset here, and later refreshes poll the variant instead
                    // of the master playlist.
                    currentUrl = variantUrl
                    continue
                }
                if (parsed.encrypted) {
                    throw RuntimeException("This stream is encrypted and cannot be recorded")
                }
                parsed
            } catch (error: Throwable) {
                // Encryption and an empty variant list are final, so they skip the retry path.
                if (error.message?.contains("encrypted") == true || error.message == "empty playlist") {
                    throw error
                }
                lastError = error.message ?: "failed"
                if (++retryCount > 12) {
                    throw error
                }
                sleep(2000)
                continue
            }
            retryCount = 0
            val segments = settings.segments
            val segmentsToDownload =
                if (!rollingInitial) {
                    // Only take segments after the last one already seen
                    val overlapIndex = segments.indexOfLast(recentSegments::contains)
                    // Example: recent [a,b,c] and playlist [b,c,d,e] give overlapIndex 1, so [d,e]
                    // is kept. With no overlap, every unseen entry is kept.
                    if (overlapIndex > -1) segments.drop(overlapIndex + 1) else segments.filter { it !in recentSegments }
                } else {
                    // First pass: start near the live edge and mark older segments as seen
                    val tailSegments = if (settings.endList) segments else segments.takeLast(2)
                    // Example: a playlist s1..s5 that has not ended keeps [s4,s5], and s1..s3 go
                    // into `recentSegments`. When it has ended, nothing is skipped.
                    val skippedSegmentCount = (segments.size - tailSegments.size).coerceAtLeast(0)
                    val skippedSegments = if (skippedSegmentCount == 0) emptyList() else segments.take(skippedSegmentCount)
                    recentSegments += skippedSegments
                    tailSegments
                }
            for (segmentUrl in segmentsToDownload) {
                if (stopped) {
                    return
                }
                // Catches a URL listed twice within one playlist.
                if (segmentUrl in recentSegments) {
                    continue
                }
                recentSegments.add(segmentUrl)
                // Evicts the oldest entries first.
                while (recentSegments.size > 400) {
                    recentSegments.removeAt(0)
                }
                // A failed segment is dropped for good because its URL is already marked as seen;
                // its error is kept for the report of a recording that wrote nothing.
                try {
                    val segment = downloadSegment(segmentUrl)
                    writeBytes(segment.size, segment)
                } catch (error: Throwable) {
                    lastError = error.message ?: "failed"
                }
            }
            // An ended playlist is fetched once, all of its segments are taken, and the recording
            // then ends.
            if (settings.endList) {
                return
            }
            // The refresh pause is targetDuration × 500 ms clamped to 1–6 s. For example, 6 gives
            // 3000 ms and 20 gives 6000 ms.
            sleep((settings.targetDuration * 500L).coerceIn(1000L, 6000L))
            rollingInitial = false
        }
    }

    fun fetchPlaylist(urlString: String): Pair<String, String> {
        val currentConnection = openConnection(urlString)
        try {
            val status = currentConnection.responseCode
            if (status != 200) {
                throw RuntimeException("HTTP $status")
            }
            // Reads the whole body as UTF-8 text.
            val text = BufferedReader(InputStreamReader(currentConnection.inputStream, Charsets.UTF_8), 8192).readText()
            return Pair(text, currentConnection.url.toString())
        } finally {
            // Disconnects on every path, including a status other than 200.
            currentConnection.disconnect()
        }
    }

    fun downloadSegment(urlString: String): ByteArray {
        val currentConnection = openConnection(urlString)
        return try {
            if (currentConnection.responseCode != 200) {
                throw RuntimeException("HTTP ${currentConnection.responseCode}")
            }
            currentConnection.inputStream.use { input ->
                val output = ByteArrayOutputStream(Math.max(8192, input.available()))
                input.copyTo(output)
                output.toByteArray()
            }
        } finally {
            currentConnection.disconnect()
        }
    }

    fun writeBytes(length: Int, buffer: ByteArray) {
        // Once `finish` has set `stopped` and closed `output`, writes are silently dropped.
        if (stopped) {
            return
        }
        output.write(buffer, 0, length)
        // Takes the same monitor as `setError`, `finish` and `saveMetadata`, so the count update
        // is not lost.
        synchronized(this) {
            state.put("bytes", state.optLong("bytes") + length)
        }
    }

    fun openConnection(urlString: String): HttpURLConnection {
        // Every request opens a fresh connection.
        val currentConnection = URL(urlString).openConnection() as HttpURLConnection
        currentConnection.setRequestProperty("User-Agent", "AquaPlay/1.0 (Android TV) ExoPlayer")
        headers?.let { requestHeaders ->
            val keys = requestHeaders.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = requestHeaders.optString(key)
                // Skip header names or values that could inject extra header lines
                if (Pattern.compile("^[A-Za-z0-9-]+$").matcher(key).matches() &&
                    value.isNotEmpty() &&
                    value.indexOf('\n') < 0 &&
                    value.indexOf('\r') < 0
                ) {
                    // Caller headers are applied after the default User-Agent, so they can replace
                    // it.
                    currentConnection.setRequestProperty(key, value)
                }
            }
        }
        currentConnection.connectTimeout = 15000
        currentConnection.readTimeout = 25000
        currentConnection.instanceFollowRedirects = true
        // Stored before any network traffic so that `finish` can abort a connect or read that is
        // in progress.
        connection = currentConnection
        return currentConnection
    }

    fun setError(message: String) {
        synchronized(this) {
            state.put("error", message)
        }
        // The message goes through `UrlNormalizer.normalizeUrl` before it is logged.
        Log.w("AquaPlay", "recording $recordId: ${UrlNormalizer.normalizeUrl(message)}")
    }

    fun finish(status: String) {
        synchronized(this) {
            // Makes `finish` run once. Later calls, or a `state` that never held "recording",
            // return without cleanup.
            if (state.optString("state") != "recording") {
                return
            }
            // Set under the lock so both loops and `writeBytes` stop after this point.
            stopped = true
            state.put("state", status).put("end", System.currentTimeMillis())
        }
        // Wrapped in `runCatching` so a failing disconnect or close cannot skip the cache removal,
        // the save or the event.
        runCatching { connection?.disconnect() }
        runCatching { output.close() }
        PlaybackUtils.recorders.remove(recordId)
        saveMetadata()
        runCatching { PlaybackUtils.instance?.combine("rec", "$recordId:$status") }
    }

    /**
     * Holds the same monitor as `finish`'s block, so `state` is not serialized while being
     * changed.
     */
    @Synchronized
    fun saveMetadata() {
        runCatching {
            // Write failures are ignored, and the previous sidecar is already truncated when the
            // open succeeds.
            FileOutputStream(metaFile).use { stream ->
                stream.writer(Charsets.UTF_8).use { writer ->
                    writer.write(state.toString())
                }
            }
        }
    }
}
