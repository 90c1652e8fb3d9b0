/*
 * Serves WebView resource requests by looking up the URL first in an access-ordered in-memory map,
 * then in a per-URL file under the cache directory, and only then fetching it over HTTP.
 * handleRequest strips an optional __aqh parameter to build extra headers, then calls fetchUrl,
 * which follows up to five redirects itself and returns either a cached copy of a small image or
 * the live response stream. storeInCache and cacheFileFor serve both the lookup and the fetch
 * paths, all keyed by the URL as first received. The memory map and its running byte total are
 * changed only while holding the map's lock.
 */
package app.playback

import android.util.Base64
import android.util.Log
import android.webkit.WebResourceResponse

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import org.json.JSONObject

/**
 * Fetches resources for the WebView, caches small images (in-memory LRU + on-disk),
 * and hands WebView a ready-made WebResourceResponse.
 */
class ImageCacheProxy(private val cacheDir: File?) {
    /**
     * Access order is on (third argument true), so each get moves an entry to the end and
     * iteration starts from the least recently used one; a get therefore changes the map, which is
     * why reads also take the lock.
     */
    private val memoryCache = LinkedHashMap<String, ByteChunk>(64, 0.75f, true)
    /**
     * Sum of the byte lengths of all values in memoryCache, kept in step by storeInCache under the
     * same lock.
     */
    private var cacheSize = 0L

    /**
     * Errors from disk reads, header decoding and fetching are caught, and a failed fetch becomes
     * a 502 from badGateway. The key is the URL exactly as received, __aqh included, so a fetched
     * image is stored under it even after redirects.
     */
    fun handleRequest(url: String, requestHeaders: Map<String, String>?): WebResourceResponse {
            val key = url

            // 1) in-memory
            synchronized(memoryCache) { memoryCache[key] }?.let { return toWebResponse(it) }

            // 2) on-disk
            cacheFileFor(key)?.let { f ->
                try {
                    if (f.isFile) {
                        val bytes = f.readBytes()
                        // The file holds the MIME type in ASCII, one newline, then the raw bytes,
                        // as storeInCache writes it; nl > 0 also rejects a file with no newline or
                        // an empty type line.
                        val nl = bytes.indexOf('\n'.code.toByte())
                        if (nl > 0) {
                            val mimeType = String(bytes, 0, nl, Charsets.US_ASCII)
                            val data = bytes.copyOfRange(nl + 1, bytes.size)
                            // Promotes the disk hit into the memory map so the next request skips
                            // file IO.
                            storeInCache(key, ByteChunk(mimeType, data), writeToDisk = false)  // already on disk
                            return toWebResponse(ByteChunk(mimeType, data))
                        }
                    }
                } catch (_: Throwable) {
                }
            }

            // A `__aqh=` parameter carries base64-encoded JSON with extra request headers. It is
            // stripped from the URL, and only the sensitive header names listed below are taken from it.
            var effectiveUrl = url
            val overrideHeaders: Map<String, String>
            val tagIdx = url.indexOf("__aqh=")
            if (tagIdx >= 0) {
                val ampIdx = url.indexOf('&', tagIdx)
                val encoded = url.substring(tagIdx + "__aqh=".length, if (ampIdx >= 0) ampIdx else url.length)
                val before = url.substring(0, tagIdx)
                val after = if (ampIdx >= 0) url.substring(ampIdx + 1) else url.substring(url.length)
                effectiveUrl = before + after
                if (effectiveUrl.endsWith("&") || effectiveUrl.endsWith("?")) effectiveUrl = effectiveUrl.trimEnd('&', '?')
                val extra = HashMap<String, String>()
                try {
                    // Any base64 or JSON error is caught and leaves extra empty, so the request
                    // still goes out, just without extra headers.
                    val json = JSONObject(String(Base64.decode(encoded, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE), Charsets.UTF_8))
                    // Names are compared lowercased but stored with their original spelling.
                    for (k in json.keys()) if (k.lowercase(Locale.ROOT) in sensitiveRequestHeaders) extra[k] = json.optString(k)
                } catch (_: Throwable) {
                }
                overrideHeaders = extra
            } else {
                overrideHeaders = emptyMap()
            }

            return try {
                fetchUrl(effectiveUrl, requestHeaders, 0, overrideHeaders, key)
            } catch (t: Throwable) {
                val shown = UrlNormalizer.normalizeUrl(url)
                Log.w("AquaPlay", "fetch failed: $shown — ${UrlNormalizer.normalizeUrl(t.message)}")
                badGateway(t.message ?: "request failed")
            }
    }

        /**
         * Issues one GET per call and recurses on 3xx with depth + 1; depth 0 is the first
         * request, so a sixth redirect returns a 502 instead of a seventh request. key passes
         * through unchanged so any cache entry lands under the caller's URL, not the final
         * redirected one.
         */
        fun fetchUrl(url: String, requestHeaders: Map<String, String>?, depth: Int, overrideHeaders: Map<String, String>, key: String): WebResourceResponse {
            if (depth > 5) return badGateway("too many redirects")
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 20000
                readTimeout = 45000
                // Redirects are handled below, by hand, so headers can be filtered per hop.
                instanceFollowRedirects = false
                setRequestProperty("User-Agent", "AquaPlay/1.0 (Android TV) ExoPlayer")
                setRequestProperty("Accept-Encoding", "identity")
                // Of the headers WebView supplies, only range, conditional and api-key headers are
                // forwarded; all others are dropped.
                requestHeaders?.forEach { (name, value) ->
                    if (name.lowercase(Locale.ROOT) in passthroughRequestHeaders) setRequestProperty(name, value)
                }
                // Tag-derived headers win over anything the source page sent.
                overrideHeaders.forEach { (name, value) -> setRequestProperty(name, value) }
                // Non-image URLs close the connection after the response; image URLs keep it alive.
                val cleanPath = url.substringBefore('?')
                // Example: a.jpg?x=1 gives cleanPath a.jpg, which matches; the pattern is
                // case-sensitive, so a.JPG does not.
                if (!imagePattern.containsMatchIn(cleanPath)) setRequestProperty("Connection", "close")
            }
            val status = conn.responseCode
            if (status in 300..399) {
                val location = conn.getHeaderField("Location")
                conn.disconnect()
                if (location.isNullOrBlank()) return badGateway("redirect with nowhere to go")
                val baseUrl = URL(url)
                val next = URL(baseUrl, location)
                val nextUrl = next.toString()
                // Same scheme, host and port keeps every header for the next hop.
                if (sameOrigin(baseUrl, next)) return fetchUrl(nextUrl, requestHeaders, depth + 1, overrideHeaders, key)
                // Credentials are not carried over to a different origin.
                return fetchUrl(
                    nextUrl,
                    requestHeaders?.filterKeys { it.lowercase(Locale.ROOT) !in credentialHeaders },
                    depth + 1,
                    overrideHeaders.filterKeys { it.lowercase(Locale.ROOT) !in credentialHeaders },
                    key,
                )
            }

            // Error statuses read from errorStream, which can be null; that case ends up as an
            // empty body below.
            val stream: InputStream? = if (status >= 400) conn.errorStream else conn.inputStream
            val computedContentType = conn.contentType ?: "application/octet-stream"
            val mime = computedContentType.substringBefore(';').trim().ifEmpty { "application/octet-stream" }
            // Example: text/html; charset=UTF-8 gives mime text/html and charset UTF-8, while a
            // bare image/png gives a null charset.
            val charset = computedContentType.substringAfter("charset=", "").substringBefore(';').trim().ifEmpty { null }

            val headers = HashMap<String, String>()
            headers["Access-Control-Allow-Origin"] = "*"
            headers["Access-Control-Allow-Headers"] = "*"
            headers["Access-Control-Allow-Methods"] = "GET, HEAD, OPTIONS"
            // Length and range headers are copied so partial-content replies keep their byte
            // ranges through the proxy.
            conn.getHeaderField("Content-Length")?.let { headers["Content-Length"] = it }
            conn.getHeaderField("Accept-Ranges")?.let { headers["Accept-Ranges"] = it }
            conn.getHeaderField("Content-Range")?.let { headers["Content-Range"] = it }
            // Lets page script read those three headers on a cross-origin reply.
            headers["Access-Control-Expose-Headers"] = "Content-Length, Content-Range, Accept-Ranges"

            // Small cacheable images — capturing them whole makes the stream reusable for both
            // in-memory and on-disk caching. Anything bigger streams directly.
            val response: InputStream?
            if (status == 200 && mime.startsWith("image/") && stream != null) {
                // One byte over the limit tells an oversized image apart from one that just fits.
                val buf = ByteArray(MAX_CACHE_BYTES + 1)
                // read may return fewer bytes than asked for, so it loops until the buffer is full
                // or the stream ends.
                var total = 0
                while (total < buf.size) {
                    val n = stream.read(buf, total, buf.size - total)
                    if (n < 0) break
                    total += n
                }
                // Example: a 300 KiB PNG ends with total 307200, at most 524288, and is cached; a
                // 2 MiB one stops at 524289 and goes on to streaming.
                if (total <= MAX_CACHE_BYTES) {
                    val data = buf.copyOf(total)
                    val chunk = ByteChunk(mime, data)
                    storeInCache(key = key, chunk = chunk, writeToDisk = true)
                    return toWebResponse(chunk)
                }
                // Replays the bytes already consumed ahead of the unread remainder, so the client
                // still receives the whole body.
                response = SequenceInputStream(ByteArrayInputStream(buf, 0, total), stream)
            } else {
                response = stream
            }

            // Reason phrase for the response; codes not listed get a generic text with the number.
            val reason = when (status) {
                200 -> "OK"; 204 -> "No Content"; 206 -> "Partial Content"
                400 -> "Bad Request"; 401 -> "Unauthorized"; 403 -> "Forbidden"; 404 -> "Not Found"
                500 -> "Internal Server Error"; 502 -> "Bad Gateway"; 503 -> "Service Unavailable"
                else -> "Status $status"
            }
            // A null stream, such as a missing errorStream, becomes an empty body.
            return WebResourceResponse(mime, charset, status, reason, headers, response ?: ByteArrayInputStream(ByteArray(0)))
        }

        /**
         * Replacing a key adjusts cacheSize by the difference, e.g. 100 KiB stored over 60 KiB
         * adds 40 KiB.
         */
        fun storeInCache(key: String, chunk: ByteChunk, writeToDisk: Boolean) {
            synchronized(memoryCache) {
                val prev = memoryCache.put(key, chunk)
                cacheSize += (chunk.bytes.size - (prev?.bytes?.size ?: 0)).toLong()
                // LRU eviction
                val it = memoryCache.entries.iterator()
                // Eviction walks from the least recently used entry; the entry just put is last,
                // so it is removed only if everything before it is gone and the total still
                // exceeds the limit.
                while (cacheSize > MEMORY_CACHE_LIMIT && it.hasNext()) {
                    val e = it.next()
                    cacheSize -= e.value.bytes.size
                    it.remove()
                }
            }
            if (writeToDisk) {
                cacheFileFor(key)?.let { f ->
                    try {
                        f.parentFile?.mkdirs()
                        // Writing to a .tmp sibling and then renaming means the final name only
                        // ever holds a complete file; if the rename fails the temp file is deleted
                        // and only the memory copy remains.
                        val tmp = File(f.parentFile, f.name + ".tmp")
                        tmp.outputStream().use {
                            it.write((chunk.mimeType + "\n").toByteArray(Charsets.US_ASCII))
                            it.write(chunk.bytes)
                        }
                        if (!tmp.renameTo(f)) tmp.delete()
                    } catch (_: Throwable) {
                    }
                }
            }
        }

        /**
         * Maps a URL to cacheDir/img/ plus 40 hex characters of its SHA-1, so URLs of any length
         * or content give a valid file name; returns null without a cache directory.
         */
        fun cacheFileFor(url: String): File? {
            val dir = cacheDir ?: return null
            return try {
                val sha = MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
                // %02x on a signed Byte still prints two digits for negative values, e.g. -1 gives
                // ff.
                File(File(dir, "img"), sha.joinToString("") { "%02x".format(it) })
            } catch (_: Throwable) {
                null
            }
        }



    companion object {
        /**
         * Matched against the path without its query; only lowercase extensions match.
         */
        private val imagePattern = Regex("""\.(png|jpe?g|gif|webp|svg|bmp|ico)$""")
        private val passthroughRequestHeaders = setOf(
            "range",
            "if-none-match",
            "if-modified-since",
            "api-key",
        )
        /**
         * Names that may be taken from the __aqh JSON; others in it are ignored.
         */
        private val sensitiveRequestHeaders = setOf(
            "cookie",
            "authorization",
            "user-agent",
            "x-user-agent",
            "referer",
            "api-key",
        )
        /**
         * Removed from both header sets when a redirect leaves the origin.
         */
        private val credentialHeaders = setOf(
            "cookie",
            "authorization",
            "api-key",
        )
        /**
         * 24 MiB cap on cacheSize.
         */
        private const val MEMORY_CACHE_LIMIT = 24L * 1024 * 1024

        private fun sameOrigin(a: URL, b: URL): Boolean {
            val portA = if (a.port == -1) a.defaultPort else a.port
            val portB = if (b.port == -1) b.defaultPort else b.port
            return a.protocol.equals(b.protocol, ignoreCase = true) &&
                a.host.equals(b.host, ignoreCase = true) &&
                portA == portB
        }
        /**
         * 512 KiB; images at or below this size are cached, and fetchUrl's read buffer is one byte
         * larger.
         */
        private const val MAX_CACHE_BYTES = 512 * 1024

        /**
         * Error reply for fetch failures, redirect limits and empty redirects; the CORS headers
         * let page script read the message.
         */
        fun badGateway(message: String): WebResourceResponse {
            val headers = mapOf(
                "Access-Control-Allow-Origin" to "*",
                "Access-Control-Allow-Headers" to "*",
            )
            val msg = message.toByteArray(Charsets.UTF_8)
            return WebResourceResponse("text/plain", "utf-8", 502, "Bad Gateway", headers, ByteArrayInputStream(msg))
        }

        fun toWebResponse(chunk: ByteChunk): WebResourceResponse {
            val headers = HashMap<String, String>()
            headers["Access-Control-Allow-Origin"] = "*"
            headers["Access-Control-Allow-Headers"] = "*"
            // Tells WebView it may reuse a cached copy for seven days (604800 seconds).
            headers["Cache-Control"] = "public, max-age=604800"
            headers["Content-Length"] = chunk.bytes.size.toString()
            // Charset is left null because cache entries store only the MIME type.
            return WebResourceResponse(chunk.mimeType, null, 200, "OK", headers, ByteArrayInputStream(chunk.bytes))
        }
    }
}
