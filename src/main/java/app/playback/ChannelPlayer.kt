/*
 * Exposes playback control and device queries to a web page through @JavascriptInterface methods,
 * which WebView calls off the main thread. Commands that touch the player are wrapped in task
 * objects and posted to a main-looper Handler, so they run in call order on the main thread. Query
 * methods only return @Volatile fields that other code writes, so they never block. Error
 * reporting, loudness boost, bitmap subtitle conversion, quality limits, saved page state in
 * SharedPreferences, a host-restricted HTTPS POST and several device snapshots are also routed
 * through this one object.
 */
package app.playback

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.audiofx.LoudnessEnhancer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.webkit.JavascriptInterface
import androidx.media3.exoplayer.hls.HlsMediaSource.Factory
import com.aquaplay.tv.MainActivity
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class ChannelPlayer(@JvmField val activity: MainActivity, @JvmField val surfaceView: SurfaceView, @JvmField val callback: ShellBridge) {
    /**
     * A single thread, so any work submitted here runs one task at a time in submission order.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Every page command that changes playback is posted here, so the player is only driven from
     * the main thread and in the order the page made its calls.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var engine: u.y_2? = null
    /** True when the options of the stream being played hold a "drm" key. */
    @JvmField
    var drmActive = false

    @JvmField
    var hlsFactory: Factory? = null
    @JvmField
    var lowestQuality = false

    @JvmField
    var startBufferMs = 2000
    @JvmField
    var stopBufferMs = 4000
    @JvmField
    var loudnessEnhancer: LoudnessEnhancer? = null
    /**
     * The audio session the current enhancer was built for; applyBoost compares it with the
     * player's session to decide whether to rebuild.
     */
    @JvmField
    var enhancerSessionId = 0

    @JvmField
    @Volatile
    var playing = false
    @JvmField
    @Volatile
    var ready = false
    @JvmField
    @Volatile
    var position = 0L
    @JvmField
    @Volatile
    var duration = 0L
    @Volatile
    var stateName = "idle"
    @JvmField
    @Volatile
    var videoSizeText = ""
    @JvmField
    @Volatile
    var trackInfoText = ""
    /**
     * The track lists start as an empty JSON array, so the page can parse them before any tracks
     * are known.
     */
    @JvmField
    @Volatile
    var videoLevelsJson = "[]"
    @JvmField
    @Volatile
    var audioTracksJson = "[]"
    @JvmField
    @Volatile
    var textTracksJson = "[]"
    /**
     * Held until the next play call, which takes it and clears it.
     */
    @Volatile
    var preparedNextJson = ""
    @JvmField
    @Volatile
    var lastErrorText = ""
    @JvmField
    @Volatile
    var surfacePlacementText = "-"
    @JvmField
    @Volatile
    var surfaceSizesText = "-"
    @JvmField
    @Volatile
    var boostLevel = 0

    /**
     * Set by setBuffer within clamped ranges.
     */
    @JvmField
    var minBufferMs = 2000

    @JvmField
    var maxBufferMs = 4000

    @JvmField
    var allowFallback = true

    @JvmField
    var readyPositionMs = -1L

    var hasFirstFrame = false
    /**
     * The number passed to PlaybackActionTask picks its action; setBoost posts code 3 and stop
     * posts code 0.
     */
    @JvmField
    val stuckCheckTask = PlaybackActionTask(this, 4)

    @JvmField
    var cueGeneration = 0
    @JvmField
    val positionPollTask = tasks.BackgroundTask(4, this)
    @JvmField
    val statusReporter = PlayerEventListener(this)
    @JvmField
    val noPictureCheckTask = PlaybackActionTask(this, 5)

    /**
     * Created on first access; saveState and savedState cast the value to SharedPreferences and
     * swallow any failure.
     */
    val prefsHolder = lazy(support.PrefsInitializer(1, this))

    /**
     * Uses apply(), so the write finishes in the background and a failure is never reported to the
     * page.
     */
    fun saveState(json: String) {
        try {
            (prefsHolder.value as SharedPreferences).edit().putString("state", json).apply()
        } catch (e: Exception) {}
    }

    fun setState(value: String) {
        // Logs only real transitions, so setting the same state again adds no log line.
        if (value != stateName) Log.i("AquaPlay", "player: $stateName -> $value")
        stateName = value
    }

    @JavascriptInterface
    fun setRect(x: Int, y: Int, w: Int, h: Int, mediaW: Int, mediaH: Int) {
        // Any zero or negative size drops the call; for example w = 0 during page layout posts
        // nothing.
        if (w > 0 && h > 0 && mediaW > 0 && mediaH > 0) {
            this.handler.post(LayoutTask(this, mediaW, mediaH, w, h, x, y, 1))
        }
    }

    fun applyBoost() {
        val current = this.engine ?: return
        try {
            // A level of 0 turns the enhancer off but keeps it, so raising the level again can
            // reuse it for the same session.
            if (this.boostLevel <= 0) {
                loudnessEnhancer?.setEnabled(false)
                return
            }
            current.I()
            val session = current.S
            // A session value of 0 leaves the boost unapplied.
            if (session != 0) {
                if (loudnessEnhancer == null || this.enhancerSessionId != session) {
                    // The old enhancer is released before a new one is built for the changed
                    // session; a failing release is ignored.
                    loudnessEnhancer?.let { old -> runCatching { old.release() } }
                    this.loudnessEnhancer = LoudnessEnhancer(session)
                    this.enhancerSessionId = session
                }
                // setTargetGain takes millibels, so level 15 gives 1500 mB, i.e. 15 dB.
                this.loudnessEnhancer?.setTargetGain(this.boostLevel * 100)
                this.loudnessEnhancer?.setEnabled(true)
            }
        } catch (t: Throwable) {
            Log.w("AquaPlay", "audio boost: ${t.message}")
        }
    }

    fun onError(message: String, throwable: Throwable?) {
        playing = false
        val detail = if (throwable is n.H_2) throwable.a() else null
        // For example message "decode" with detail "X" becomes "decode (X)".
        lastErrorText = if (detail != null) "$message ($detail)" else message
        setState("error")
        val diag = UrlNormalizer.normalizeUrl(lastErrorText)
        val error = if (throwable != null) {
            val type = throwable.javaClass.simpleName
            val msg = UrlNormalizer.normalizeUrl(throwable.message)
            val cause = throwable.cause
            // The cause is added only when it is a different object from the throwable itself.
            val causeStr = if (cause != null && cause !== throwable)
                " (cause ${cause.javaClass.simpleName}: ${UrlNormalizer.normalizeUrl(cause.message)})"
            else ""
            "$type: $msg$causeStr"
        } else {
            ""
        }
        Log.w("AquaPlay", "player failed: $diag; $error")
        surfaceView.visibility = View.INVISIBLE
        // The page receives the bare message, without the detail that lastErrorText carries.
        callback.combine("error", message)
    }

    companion object {
        /** Turns a bitmap cue into JSON: the image as a PNG data URL plus its placement and size. */
        @JvmStatic
        fun toOverlayJson(overlay: p.b): JSONObject? {
            val bitmap = overlay.d
            // A missing or zero-sized bitmap produces no overlay.
            if (bitmap == null || bitmap.width <= 0 || bitmap.height <= 0) return null
            // PNG is lossless, so the quality argument of 100 does not change the output.
            val outputStream = ByteArrayOutputStream().apply { bitmap.compress(Bitmap.CompressFormat.PNG, 100, this) }
            val base64Image = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            val safeWidth = if (overlay.j == -Float.MAX_VALUE) 1.0f else overlay.j
            val autoX = overlay.h == -Float.MAX_VALUE
            // The y position from e is used only when f is 0; otherwise y defaults to 0.95 with
            // bottom anchoring.
            val lineSet = overlay.e != -Float.MAX_VALUE && overlay.f == 0
            var posX = if (autoX) 0.5f else overlay.h
            val posY = if (lineSet) overlay.e else 0.95f
            // Shift x by the horizontal anchor (centered when no position is set)
            when (if (autoX) 1 else overlay.i) {
                // For example, with no position set and width 0.4, x becomes 0.5 − 0.2 = 0.3.
                1 -> posX -= safeWidth / 2
                2 -> posX -= safeWidth
            }
            // Anchor code 1 maps to 0.5, 2 to 1.0 and any other value to 0.
            val anchorY = when (if (lineSet) overlay.g else 2) { 1 -> 0.5; 2 -> 1.0; else -> 0.0 }
            val overlayHeight = if (overlay.k == -Float.MAX_VALUE) -1.0 else overlay.k.toDouble()
            // With y 0.95, anchor 1.0 and height 0.1, y becomes 0.95 − 0.1 = 0.85; with no known
            // height y is left unadjusted.
            val finalPosY = if (overlayHeight > 0.0) posY - anchorY * overlayHeight else posY.toDouble()
            return JSONObject().apply {
                put("src", "data:image/png;base64,$base64Image")
                put("x", posX.toDouble())
                put("y", finalPosY)
                put("w", safeWidth.toDouble())
                put("h", overlayHeight)
                put("a", bitmap.width.toDouble() / bitmap.height.toDouble())
                // When the height is known the anchor is already folded into y, so 0 is sent;
                // otherwise the page gets the anchor to apply itself.
                put("ya", if (overlayHeight > 0.0) 0.0 else anchorY)
            }
        }
    }

    /** Copies the page's quality limits into the track selection parameters. */
    fun applyQualityLimits(entry: J.k_2, limits: JSONObject): n.V_2 {
        lowestQuality = limits.optBoolean("lowest", false)
        val maxHeight = limits.optInt("maxHeight", 0)
        val maxBps = limits.optInt("maxBps", 0)
        val minHeight = limits.optInt("minHeight", 0)
        val minBps = limits.optInt("minBps", 0)
        // The same entry is changed in place and returned.
        entry.a_2 = Int.MAX_VALUE
        // A missing or non-positive cap means no cap: {"maxHeight":720} sets b to 720 and leaves d
        // at Int.MAX_VALUE.
        entry.b = if (maxHeight > 0) maxHeight else Int.MAX_VALUE
        entry.d = if (maxBps > 0) maxBps else Int.MAX_VALUE
        entry.e = minHeight
        entry.f = minBps
        // r is true when the page asks for the lowest quality or when allowFallback is set.
        entry.r = lowestQuality || allowFallback
        return entry
    }

    /** Applies new quality limits on the main thread. */
    @JavascriptInterface
    fun setQualityLimits(json: String) {
        handler.post(loader.TaskRunnable(4, this, json))
    }

    @JavascriptInterface
    fun videoLevels(): String = videoLevelsJson
    @JavascriptInterface
    fun trackList(kind: String): String = if (kind == "text") textTracksJson else audioTracksJson
    @JavascriptInterface
    fun selectTrack(kind: String, id: String) {
        val isText = kind == "text"
        handler.post(TrackSelectTask(this, isText, id, kind))
    }

    @JavascriptInterface
    fun setSubAhead(ms: Int) {
        // Clamped to 0–10 seconds and stored in microseconds, e.g. 250 ms becomes 250000; the
        // value is static, so it holds across players.
        ForwardingRenderer.timeOffsetUs = ms.coerceIn(0, 10_000) * 1000L
    }

    @JavascriptInterface
    fun setBoost(level: Int) {
        // The level is stored before the task is posted, so the task reads the new value on the
        // main thread.
        boostLevel = level.coerceIn(0, 15)
        handler.post(PlaybackActionTask(this, 3))
    }

    @JavascriptInterface
    fun setBuffer(startMs: Int, maxMs: Int) {
        // For example setBuffer(100, 90000) stores 500 and 25000. The limits keep the next play's
        // load control valid: its minimum buffer, max(15000, 2 x max), stays within 50000 and at
        // least the start value.
        this.minBufferMs = startMs.coerceIn(500, 15_000)
        this.maxBufferMs = maxMs.coerceIn(500, 25_000)
    }

    @JavascriptInterface
    fun play(url: String, mode: String) {
        // Taking and clearing the prepared value before posting means a later play call does not
        // reuse it.
        val next = preparedNextJson
        preparedNextJson = ""
        handler.post(StreamOpenTask(mode, url, this, next, 1))
    }

    /** Plays a URL that a page script returned, with no options. */
    fun open(url: String) {
        handler.post(StreamOpenTask("open", url, this, "", 1))
    }

    @JavascriptInterface
    fun prepareNext(json: String) {
        preparedNextJson = json
    }

    @JavascriptInterface
    fun setPaused(paused: Boolean) {
        handler.post(TaskRunnable(this, paused, 3))
    }

    @JavascriptInterface
    fun seekTo(positionMs: Long) {
        handler.post(SeekTask(this, positionMs, 1))
    }

    @JavascriptInterface
    fun setSpeed(speed: Float) {
        val safeSpeed = speed.coerceIn(0.25f, 4f)
        handler.post(SpeedTask(this, safeSpeed, 2))
    }

    @JavascriptInterface
    fun stop() {
        handler.post(PlaybackActionTask(this, 0))
    }

    @JavascriptInterface
    fun state(): String = stateName

    @JavascriptInterface
    fun isPlaying(): Boolean = playing

    @JavascriptInterface
    fun positionMs(): Long = position

    @JavascriptInterface
    fun durationMs(): Long = duration

    @JavascriptInterface
    fun videoSize(): String = videoSizeText

    @JavascriptInterface
    fun trackInfo(): String = trackInfoText

    /**
     * The default reads "-  of -", with two spaces before "of".
     */
    @JavascriptInterface
    fun surfaceRect(): String = surfacePlacementText + "  " + "of" + " " + surfaceSizesText

    @JavascriptInterface
    fun setEditing(editing: Boolean) = activity.runOnUiThread(TaskRunnable(this.activity, editing, 0))

    @JavascriptInterface
    fun lastError(): String = lastErrorText

    /** Estimated download bandwidth from the bandwidth meter, or 0 on failure. */
    @JavascriptInterface
    fun bandwidthEstimate(): Long = try {
        // The meter's k is read under the meter's own lock; any failure yields 0.
        val meter = K.g_2.b(activity); synchronized(meter) { meter.k }
    } catch (e: Throwable) { 0L }

    /** This box's Android id, or empty. */
    @JavascriptInterface
    fun boxId(): String = try { Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "" } catch (e: Throwable) { "" }

    @JavascriptInterface
    fun shellVersion(): String = "1"

    /** Ask Android why this app process was last killed (Android 11+). Returned as JSON, or {}. */
    @JavascriptInterface
    fun exitReason(): String {
        try {
            // ApplicationExitInfo exists only from API 30, so older systems get "{}".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return "{}"
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only an entry whose process name equals the package name is used; with none, the
            // result is "{}".
            val last = ProcessExitReader.getExitReasons(am, activity.packageName).firstOrNull { it.processName == activity.packageName } ?: return "{}"
            val names = mapOf(ApplicationExitInfo.REASON_EXIT_SELF to "EXIT_SELF", ApplicationExitInfo.REASON_SIGNALED to "SIGNALED",
                ApplicationExitInfo.REASON_LOW_MEMORY to "LOW_MEMORY", ApplicationExitInfo.REASON_CRASH to "CRASH",
                ApplicationExitInfo.REASON_CRASH_NATIVE to "CRASH_NATIVE", ApplicationExitInfo.REASON_ANR to "ANR",
                ApplicationExitInfo.REASON_INITIALIZATION_FAILURE to "INITIALIZATION_FAILURE", ApplicationExitInfo.REASON_PERMISSION_CHANGE to "PERMISSION_CHANGE",
                ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE to "EXCESSIVE_RESOURCE_USAGE", ApplicationExitInfo.REASON_USER_REQUESTED to "USER_REQUESTED",
                ApplicationExitInfo.REASON_USER_STOPPED to "USER_STOPPED", ApplicationExitInfo.REASON_DEPENDENCY_DIED to "DEPENDENCY_DIED",
                ApplicationExitInfo.REASON_OTHER to "OTHER", ApplicationExitInfo.REASON_FREEZER to "FREEZER",
                ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE to "PACKAGE_STATE_CHANGE", ApplicationExitInfo.REASON_PACKAGE_UPDATED to "PACKAGE_UPDATED")
            // Reason codes missing from the map are sent as their number in text form.
            return JSONObject().put("reason", names[last.reason] ?: last.reason.toString()).put("desc", last.description ?: "")
                .put("at", last.timestamp).put("pss", last.pss).put("rss", last.rss).put("importance", last.importance).toString()
        } catch (e: Throwable) { return "{}" }
    }

    /** Quit the app from the UI thread. */
    @JavascriptInterface
    fun exitApp() = activity.runOnUiThread(ActionRunnable(activity, 0))

    /** Network snapshot as JSON: {type:"wifi"|"ethernet"|"mobile"|"other", dbm, link, ghz, std}, or {}. */
    @JavascriptInterface
    fun netInfo(): String = try {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        JSONObject().apply {
            if (caps != null) {
                // Ethernet is checked first, so a network with both transports is reported as
                // ethernet.
                put("type", when { caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"; else -> "other" })
                // Int.MIN_VALUE means the system gave no signal strength, so dbm is omitted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && caps.signalStrength != Int.MIN_VALUE) put("dbm", caps.signalStrength)
                // On Android 12 and later a valid Wi-Fi RSSI overwrites the dbm taken from the
                // capabilities.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) (caps.transportInfo as? WifiInfo)?.let { i ->
                    if (i.rssi > -127 && i.rssi < 0) put("dbm", i.rssi)
                    if (i.linkSpeed > 0) put("link", i.linkSpeed)
                    // For example 2437 MHz gives 2.4, 5180 gives 5 and 5955 gives 6.
                    if (i.frequency > 0) put("ghz", when { i.frequency >= 5925 -> 6; i.frequency >= 4900 -> 5; else -> 2.4 })
                    // Standards map to Wi-Fi generation numbers; anything else becomes 0 and "std"
                    // is left out.
                    val std = when (i.wifiStandard) {
                        ScanResult.WIFI_STANDARD_11BE -> 7
                        ScanResult.WIFI_STANDARD_11AX -> 6
                        ScanResult.WIFI_STANDARD_11AC -> 5
                        ScanResult.WIFI_STANDARD_11N -> 4; else -> 0 }
                    if (std > 0) put("std", std) }
            }
        }.toString()
    } catch (e: Exception) { "{}" }

    @JavascriptInterface
    fun pickFile() = this.activity.runOnUiThread(ActionRunnable(this.activity, 3))

    @JavascriptInterface
    fun pickedFile(): String {
        val value = activity.pickedFileText
        // Read-and-clear: a second call returns "" until a new file is picked.
        activity.pickedFileText = ""
        return value ?: ""
    }

    @JavascriptInterface
    fun freeMemoryMb(): Int = try {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        (mi.availMem / (1024L * 1024L)).toInt()
    } catch (e: Throwable) { 0 }

    /** HTTPS POST to the opensubtitles API hosts only; returns {status, body} as JSON. */
    @JavascriptInterface
    fun httpPost(url: String, headersJson: String, body: String): String {
        val out = JSONObject()
        try {
            val u = URL(url)
            // Only HTTPS to the two listed hosts is sent; anything else returns status 0 without a
            // network request.
            if (u.protocol != "https" || (u.host != "api.opensubtitles.com" && u.host != "vip-api.opensubtitles.com")) return out.put("status", 0).put("body", "not allowed").toString()
            val c = (u.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"; connectTimeout = 15000; readTimeout = 20000; doOutput = true
                setRequestProperty("Content-Type", "application/json"); setRequestProperty("Accept", "application/json")
                val h = JSONObject(headersJson)
                // Only three header names are forwarded, matched case-insensitively; all other
                // headers in the JSON are dropped.
                for (k in h.keys()) if (k.lowercase(Locale.ROOT) in setOf("api-key", "user-agent", "authorization")) setRequestProperty(k, h.optString(k))
            }
            // The call blocks the calling bridge thread for up to the connect and read timeouts.
            try {
                c.outputStream.use { it.write(body.toByteArray()) }
                val code = c.responseCode
                // Responses of 400 or more are read from the error stream; a null stream gives an
                // empty body.
                val text = ((if (code >= 400) c.errorStream else c.inputStream)?.let { ins -> BufferedReader(InputStreamReader(ins, Charsets.UTF_8), 8192).use { it.readText() } }) ?: ""
                out.put("status", code).put("body", text)
            } finally {
                c.disconnect()
            }
        } catch (t: Throwable) {
            // Any failure, such as a malformed URL, bad header JSON or a timeout, returns status 0
            // with the exception message.
            out.put("status", 0).put("body", t.message ?: "failed")
        }
        return out.toString()
    }

    @JavascriptInterface
    fun lowRam(): Boolean = try {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A memory class of 128 MB or less also counts as low RAM.
        am.isLowRamDevice || am.memoryClass <= 128
    } catch (e: Throwable) { false }

    /** State last kept through keepStateNow, or empty. */
    @JavascriptInterface
    fun savedState(): String {
        try {
            // A missing key or any failure returns an empty string.
            return (prefsHolder.value as SharedPreferences).getString("state", "") ?: ""
        } catch (e: Exception) {}
        return ""
    }

    @JavascriptInterface
    fun keepStateNow(json: String) { saveState(json) }

    @JavascriptInterface
    fun canBoost(): Boolean = true
}
