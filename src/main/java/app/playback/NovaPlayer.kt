/*
 * Connects a web page's script calls to a native media engine. Each script-callable method stores
 * a value, or posts work to the main-thread handler, which passes engine calls to one
 * "nova-engine" thread so they run in the order they were sent. The engine is set up on that
 * thread at construction, and available() stays false until setup succeeds. Getters read volatile
 * fields, so they never wait on the engine. The poller refreshes the position every 500 ms,
 * refreshTracks rebuilds the track lists from the engine metadata, and cues and errors reach the page
 * through listener.combine.
 */
package app.playback

import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.webkit.JavascriptInterface

import com.aquaplay.tv.MainActivity
import com.archos.medialib.AvosMediaPlayer
import com.archos.medialib.MediaMetadata

import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

/**
 * The native playback engine exposed to the web UI. Drives the Nova engine
 * (AvosMediaPlayer) on a dedicated player thread.
 */
class NovaPlayer(
    @JvmField
    val activity: MainActivity,
    @JvmField
    val surface: SurfaceView,
    @JvmField
    val listener: ShellBridge
) {
    /**
     * Subtitle lead time in ms, kept in 0..10000 by setSubAhead. It is added to the position
     * before it is compared with a cue's end.
     */
    @JvmField
    @Volatile var subAheadMs = 0
    @JvmField
    var cueGeneration = 0
    private var cueEndMs = 0L
    @JvmField
    var cueRemainingMs = 0L
    /** Wall-clock time at which cueRemainingMs was last counted from. */
    @JvmField
    var cueClockStartMs = 0L
    @JvmField
    var player: AvosMediaPlayer? = null
    /**
     * Generation number of the current stream: each play, stop and shutdown raises it, and the
     * listeners and tasks of an older stream compare unequal and do nothing.
     */
    @JvmField
    var generation = 0
    @JvmField
    var prepared = false
    @JvmField
    @Volatile
    var playing = false
    /** Set while paused; a stream that is prepared while it is set stops at ready. */
    @JvmField
    var paused = false
    @JvmField
    @Volatile var engineReady = false
    /**
     * Written by the poller and by seekTo, and read by positionMs() from the bridge thread, so it
     * is volatile.
     */
    @JvmField
    @Volatile var playbackPosMs = 0L
    @JvmField
    @Volatile var durationMs = 0L
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val playerExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(0))
    @JvmField
    @Volatile var engineError = ""

    init {
        // Setup runs on the player thread, so every later engine call queued on playerExecutor
        // runs after it.
        playerExecutor.execute {
            try {
                EngineTask(1, this).run()
                if (!engineReady) return@execute
            } catch (e: Throwable) {
                // Keeps the class name and message so engineInfo() can report why the engine is
                // missing. engineReady stays false and the state is not set to idle.
                engineError = "${e.javaClass.simpleName}: ${e.message}"
                Log.w("AquaPlay", "nova engine init failed: ${e.message ?: ""}")
                return@execute
            }
            engineReady = true
            setState("idle")
        }
    }

    @JvmField
    @Volatile var stateName = "idle"
    /**
     * Logs only real transitions but always assigns, so a repeated state is silent.
     */
    fun setState(s: String) {
        if (s != stateName) Log.i("AquaPlay", "nova: $stateName -> $s")
        stateName = s
    }
    @JvmField
    @Volatile var videoSize = ""
    @JvmField
    @Volatile var trackInfo = ""

    /** Selected track ids; when set they override the selection the metadata reports. */
    @JvmField
    @Volatile var selectedAudio = -1
    /**
     * Audio overrides the metadata only when it is 0 or more. Text overrides from -1 upward, so a
     * chosen -1 marks no text track as on.
     */
    @JvmField
    @Volatile var selectedText = -2          // -2 = not chosen yet
    /** JSON arrays returned by trackList(). */
    @JvmField
    @Volatile var audioTracksJson = "[]"
    @JvmField
    @Volatile var textTracksJson = "[]"
    @JvmField
    @Volatile var lastError = ""
    // The last rect fed to setRect(), shown by surfaceRect().
    @JvmField
    @Volatile var surfacePlacementText = "-"
    @JvmField
    @Volatile var surfaceSizesText = "-"
    private @Volatile var nextJson = ""
    /**
     * Null if the Wi-Fi service lookup or lock creation throws; every use checks for null. Because
     * the lock is not reference counted, one release() drops it however often it was acquired.
     */
    @JvmField
    val wifiLock: WifiManager.WifiLock? = try {
        val wm = activity.applicationContext
            .getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager
        wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AquaPlay:nova")
            .also { it.setReferenceCounted(false) }
    } catch (_: Throwable) {
        null
    }

    // Polls the playback position while a player is open.
    @JvmField
    val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            // Stops rescheduling once player is null, so release() plus removeCallbacks ends the
            // loop.
            val p = player ?: return
            playbackPosMs = p.currentPosition.toLong()
            handler.postDelayed(this, 500)
        }
    }

    // Clears the shown cue once the (sub-ahead shifted) position passes its end.
    private val cueTicker = Runnable {
        // Example: position 4000 with lead 1500 gives 5500, which is at least a cue end of 5200,
        // so the cue is cleared. A cueEndMs of 0 means no cue is shown.
        if (player != null && cueEndMs > 0 && playbackPosMs + subAheadMs >= cueEndMs) clearCues()
    }
    @JvmField
    val subtitleExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(1))
    // Clears the shown cue when a timed cue's duration has passed.
    @JvmField
    val cueRunnable: Runnable = EngineTask(2, this)

    fun clearCues() {
        // Bumps the cue generation, zeroes the end time and cancels any pending tick before it tells
        // the page to show empty text.
        cueGeneration++
        cueEndMs = 0L
        cueRemainingMs = 0L
        handler.removeCallbacks(cueTicker)
        sendCues(JSONObject().put("t", ""))
    }

    /**
     * Nulls player before the engine is released, so the poller and the ticker see no player. The
     * engine's own release is queued on the player thread behind any calls still waiting there.
     */
    fun release() {
        handler.removeCallbacks(tickRunnable)
        clearCues()
        val p = player
        player = null
        prepared = false
        playing = false
        val lock = wifiLock
        if (lock != null && lock.isHeld) lock.release()
        if (p != null) playerExecutor.execute(ReleaseTask(p, 1))
    }

    fun sendCues(obj: JSONObject) {
        listener.combine("cues", obj.toString())
    }

    /**
     * The page receives only the code. The code and detail together stay readable through
     * lastError().
     */
    fun fail(code: String, detail: String) {
        playing = false
        lastError = "$code ($detail)"
        setState("error")
        Log.w("AquaPlay", "nova failed: $lastError")
        release()
        surface.visibility = View.INVISIBLE
        listener.combine("error", code)
    }

    /**
     * Reads the stream's tracks from the player metadata: keys 9000/9001/9002 hold the
     * video/audio/text counts, each track's fields follow in blocks from 10000/20000/30000.
     */
    fun refreshTracks(player: AvosMediaPlayer) {
        // A throwing or null metadata read leaves the previous track lists and summary unchanged.
        val metadata = try {
            player.getMediaMetadata(false, false)
        } catch (_: Throwable) {
            null
        } ?: return
        // With no explicit choice, the index read from key 8201 (audio) or 8202 (text) marks the
        // active track. A missing key gives -1, so no track matches.
        val audioOn = if (selectedAudio >= 0) selectedAudio
            else if (metadata.has(8201)) readInt(metadata, 8201) else -1
        val textOn = if (selectedText > -2) selectedText
            else if (metadata.has(8202)) readInt(metadata, 8202) else -1
        val sb = StringBuilder()
        val videoCount = readInt(metadata, 9000)
        for (i in 0 until videoCount) {
            // Each video track has 15 keys. Track 1 reads its codec at 10015 and its size at 10016
            // and 10017.
            val base = i * 15
            sb.append(if (sb.isEmpty()) "" else "; ")
            sb.append("video ")
            sb.append(readString(metadata, base + 10000).ifEmpty { "?" })
            val width = readInt(metadata, base + 10001)
            val height = readInt(metadata, base + 10002)
            if (width > 0 && height > 0) {
                sb.append(' ')
                sb.append(width)
                sb.append('x')
                sb.append(height)
            }
        }
        val audio = JSONArray()
        val audioCount = readInt(metadata, 9001)
        for (i in 0 until audioCount) {
            // Each audio track has 9 keys. Track 2 reads its name at 20018, codec at 20019, detail
            // at 20022, support flag at 20024 and language at 20025.
            val base = i * 9
            val lang = readString(metadata, base + 20007)
            val name = readString(metadata, base + 20000)
            val codec = readString(metadata, base + 20001)
            val detail = readString(metadata, base + 20004)
            val supportedKey = base + 20006
            // A missing support key counts as supported. Unsupported tracks appear in the summary
            // only, never in the list given to the page.
            val supported = !metadata.has(supportedKey) || metadata.getBoolean(supportedKey)
            sb.append(if (sb.isEmpty()) "" else "; ")
            sb.append("audio ")
            sb.append(if (codec.isEmpty()) "?" else codec)
            if (lang.isNotEmpty()) {
                sb.append(' ')
                sb.append(lang)
            }
            if (detail.isNotEmpty()) {
                sb.append(' ')
                sb.append(detail)
            }
            if (!supported) sb.append(" UNSUPPORTED")
            if (i == audioOn) sb.append(" [on]")
            if (supported) {
                val obj = JSONObject()
                obj.put("id", i.toString())
                obj.put("lang", lang)
                // Falls back to the codec when the track has no name.
                obj.put("name", if (name.isEmpty()) codec else name)
                obj.put("on", i == audioOn)
                audio.put(obj)
            }
        }
        val text = JSONArray()
        val textCount = readInt(metadata, 9002)
        for (i in 0 until textCount) {
            // Each text track has 6 keys. Any track with a non-empty string at base + 30001 is
            // left out of both the summary and the list.
            val base = i * 6
            if (readString(metadata, base + 30001).isNotEmpty()) continue
            val lang = readString(metadata, base + 30004)
            val pictureKey = base + 30002
            val picture = metadata.has(pictureKey) && metadata.getBoolean(pictureKey)
            sb.append(if (sb.isEmpty()) "" else "; ")
            sb.append("text ")
            sb.append(if (picture) "picture" else "words")
            if (lang.isNotEmpty()) {
                sb.append(' ')
                sb.append(lang)
            }
            if (i == textOn) sb.append(" [on]")
            val obj = JSONObject()
            obj.put("id", i.toString())
            obj.put("lang", lang)
            obj.put("name", readString(metadata, base + 30000))
            obj.put("on", i == textOn)
            text.put(obj)
        }
        audioTracksJson = audio.toString()
        textTracksJson = text.toString()
        val summary = if (sb.isEmpty()) "no tracks" else sb.toString()
        trackInfo = summary + " (Nova engine)"
        Log.i("AquaPlay", "nova tracks: $trackInfo")
    }

    @JavascriptInterface fun available(): Boolean = engineReady
    @JavascriptInterface fun engineInfo(): String =
        if (engineReady) "Nova engine" else "Nova engine unavailable: $engineError"
    @JavascriptInterface fun setRect(x: Int, y: Int, w: Int, h: Int, vw: Int, vh: Int) {
        // Zero or negative sizes are ignored, which also prevents division by zero.
        if (w <= 0 || h <= 0 || vw <= 0 || vh <= 0) return
        handler.post {
            // vw x vh is the page size, scaled to the surface's parent view
            LayoutTask(this, vw, vh, w, h, x, y, 0).run()
        }
    }
    @JavascriptInterface fun surfaceRect(): String = "$surfacePlacementText  of $surfaceSizesText"
    @JavascriptInterface fun setQualityLimits(json: String) {}
    @JavascriptInterface fun setSubAhead(ms: Int) {
        // -50 becomes 0, and 15000 becomes 10000.
        val c = ms.coerceIn(0, 10_000)
        subAheadMs = c
        handler.post {
            // The engine's subtitle delay becomes minus the lead.
            EngineTask(5, this).run()
            handler.removeCallbacks(cueTicker)
            // Runs the ticker once at once, so a cue whose end the new lead has already passed
            // clears now, not at some later tick.
            if (player != null) cueTicker.run()
        }
    }
    @JavascriptInterface fun setBuffer(low: Int, high: Int) {}
    @JavascriptInterface fun setPaused(paused: Boolean) { handler.post {
        // Before the stream is prepared only the request is kept; it then stops at ready.
        TaskRunnable(this, paused, 1).run()
    } }
    @JavascriptInterface fun stop() {
        handler.post {
            EngineTask(4, this).run()
        }
    }
    @JavascriptInterface fun seekTo(ms: Long) {
        handler.post {
            playbackPosMs = ms
            // The reported position jumps to ms at once; a seek before prepare is dropped.
            SeekTask(this, ms, 0).run()
        }
    }
    @JavascriptInterface fun play(url: String, mode: String) {
        // The queued next item is taken and cleared on the calling thread, so only one play call
        // consumes each prepareNext.
        val next = nextJson
        nextJson = ""
        handler.post(StreamOpenTask(mode, url, this, next, 0))
    }
    @JavascriptInterface fun prepareNext(json: String) { nextJson = json }
    @JavascriptInterface fun positionMs(): Long = playbackPosMs
    @JavascriptInterface fun durationMs(): Long = durationMs
    @JavascriptInterface fun bandwidthEstimate(): Long = 0L
    @JavascriptInterface fun isPlaying(): Boolean = playing
    @JavascriptInterface fun setSpeed(s: Float) {
        // The clamped speed is worked out on the bridge thread. Only the engine call is queued
        // on the player thread.
        val c = s.coerceIn(0.25f, 4f)
        handler.post(SpeedTask(this, c, 0))
    }
    @JavascriptInterface fun videoLevels(): String = "[]"
    @JavascriptInterface fun setEditing(editing: Boolean) {
        activity.runOnUiThread { activity.setEditing(editing) }
    }
    @JavascriptInterface fun videoSize(): String = videoSize
    @JavascriptInterface fun trackInfo(): String = trackInfo
    @JavascriptInterface fun lastError(): String = lastError
    @JavascriptInterface fun state(): String = stateName
    @JavascriptInterface fun trackList(kind: String): String =
        if (kind == "text") textTracksJson else audioTracksJson
    @JavascriptInterface fun selectTrack(kind: String, id: String) {
        handler.post {
            // An empty text id switches subtitles off; the engine's answer is then marked on.
            DispatchTask2(this, id, kind).run()
        }
    }

    companion object {
        /**
         * Missing keys read as 0, so a stream with no count key runs no loop for that kind.
         */
        fun readInt(metadata: MediaMetadata, key: Int): Int =
            if (metadata.has(key)) metadata.getInt(key) else 0

        /**
         * Returns an empty string when the key is missing or its value is null.
         */
        fun readString(metadata: MediaMetadata, key: Int): String =
            if (metadata.has(key)) metadata.getString(key) ?: "" else ""
    }
}
