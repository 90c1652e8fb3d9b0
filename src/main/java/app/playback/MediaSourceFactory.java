/*
 * Turns a URL and a JSON options object into a built source. It picks a DASH, HLS or G.q_2
 * factory, feeds it an i0.e_2 set up from the headers, optionally attaches a ClearKey session
 * manager, and then builds the source. Without headers, drm or a DASH hint, it uses the HLS
 * factory passed in instead. The static fields are created once; TimeshiftDataSource also reads
 * timeshiftPattern.
 */
package app.playback;

import android.text.TextUtils;
import android.util.Log;

import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;

import com.aquaplay.tv.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public abstract class MediaSourceFactory {

    public static final Regex timeshiftPattern;
    public static final O.j_2 extractorsFactory;
    public static final A.d_2 hlsExtractorFactory;
    public static final Regex dashPattern;

    /**
     * Sets fixed defaults, then applies the non-empty header values. A null argument, or one whose
     * values are all empty, keeps the defaults. If several keys equal User-Agent ignoring case,
     * the last one iterated wins.
     */
    public static i0.e_2 createDataSourceFactory(final JSONObject headerValues) {

        final i0.e_2 dataSourceFactory =
                new i0.e_2(1);
        dataSourceFactory.l = "AquaPlay/1.0 (Android TV) ExoPlayer";
        dataSourceFactory.h = 15_000;
        dataSourceFactory.i = 25_000;
        dataSourceFactory.j = true;

        if (headerValues != null) {
            HashMap<String,String> headers = new HashMap<String,String>();
            Iterator<String> keys =
                        headerValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val =
                    headerValues.optString(key);
                if (val.length() == 0)
                    continue;
                // the User-Agent goes to its own setting, not to the request headers
                if (key != null && key.equalsIgnoreCase("User-Agent"))
                    dataSourceFactory.l = val;
                else
                    headers.put(key, val);
            }
            // The request map is touched only when at least one header remains. Its contents are
            // then replaced, not merged, with j reset inside the same synchronized block.
            if (!headers.isEmpty()) {
                s.RequestProperties requestProperties =
                    (s.RequestProperties) dataSourceFactory.k;
                synchronized (requestProperties) {
                    requestProperties.j = null;
                    requestProperties.i.clear();
                    requestProperties.i.putAll(headers);
                }
            }
        }

        return dataSourceFactory;
    }

    // Вычислим тип источника вещания
    public static G.a createMediaSource(
            final MainActivity context,
            final String url,
            final JSONObject options,
            final HlsMediaSource.Factory factory
    ) throws DrmConfigException, IOException {

        final n.z_2 mediaItem =
                n.z_2.a(url);

        // options must not be null, because it is read here before any check. A missing
        // or non-object entry yields null.
        final JSONObject json = options.optJSONObject("headers");
        final JSONObject drm = options.optJSONObject("drm");

        // An explicit "mpd": true forces DASH; otherwise dashPattern decides from the URL.
        boolean isDash = options.optBoolean("mpd");
        if (!isDash)
            isDash = dashPattern.toPattern()
                    .matcher(url).find();

        boolean isHLS = StringsKt.contains(url,
            ".m3u8",true);

        // With no headers, no drm and no DASH hint, only a non-null factory with an .m3u8 URL
        // gives a source; every other case returns null, which callers must accept.
        if (json == null && drm == null && isDash == false) {
            if (factory != null && isHLS == true)
                return factory.b(mediaItem);
            return null;
        }

        // json can be null here when only drm or DASH led to this path, and then the defaults
        // apply.
        final i0.e_2 dataSourceFactory = createDataSourceFactory(json);

        final B.e_2 upstream =
                new B.e_2(
                    context, dataSourceFactory
                );

        final G.C_2 mediaSource;

        // DASH is checked first, so "mpd": true on an .m3u8 URL still builds a DASH source.
        if (isDash)
            mediaSource = new DashMediaSource.Factory(upstream);
        else
        if (isHLS) {
            final HlsMediaSource.Factory hlsFactory =
                    new HlsMediaSource.Factory(upstream);
            hlsFactory.b = hlsExtractorFactory == null ? A.l_2.a : hlsExtractorFactory;
            mediaSource = hlsFactory;
        } else {
            final D.v_2 factorySupplier =
                    new D.v_2(3,upstream);
            mediaSource = new G.q_2(factorySupplier,extractorsFactory);
        }

        if (drm != null) {

            final String licenseUrl =
                    drm.optString("url");
            final String clearKeys =
                    drm.optString("keys");

            // A license url takes precedence, and keys is used only when url is empty. With both
            // empty, the exception is thrown before any DRM object exists.
            z.D_2 drmCallback = licenseUrl.length() > 0 ?
                        new B.q_2(
                                licenseUrl,dataSourceFactory
                        ) :
                        null;
            if (clearKeys.length() > 0)
                if (drmCallback == null)
                    drmCallback = new r1.c_2(
                            clearKeys.getBytes(Charsets.UTF_8)
                    );

            if (drmCallback == null)
                throw new DrmConfigException("no ClearKey keys");

            final HashMap<String,String> keyRequestParameters =
                    new HashMap<String, String>();
            final X0.f_2 loadErrorHandlingPolicy =
                    new X0.f_2();
            final int[] clearContentTypes = new int[]
                    { };

            final z.g_2 drmSessionManager =
                new z.g_2(
                    n.g_2.c, drmCallback,
                    keyRequestParameters, clearContentTypes, true,
                    loadErrorHandlingPolicy
                );
            // The session manager is attached to the factory before b builds the source at the
            // end.
            mediaSource.d(
                new D.v_2(2,drmSessionManager)
            );
        }

        // Builds a log line that gives header names but never their values. Example: DASH with drm
        // and two headers logs "source: DASH, ClearKey, headers" followed by both names in
        // json.keys() order. The names include User-Agent and the empty-valued keys that were not
        // applied.
        final String format = isDash ? "DASH" : null;
        final String info = drm != null ? "ClearKey" : null;
        final String headers;
        if (json == null) {
            headers = null;
        } else {
            final StringBuilder names = new StringBuilder();
            final Iterator<String> keys = json.keys();
            int count = 0;
            while (keys.hasNext()) {
                if (++count > 1)
                    names.append(",");
                names.append(keys.next());
            }
            headers = "headers " + names;
        }

        final ArrayList<String> parts = new ArrayList<String>();
        for (final String part : new String[] { format, info, headers }) {
            if (part != null)
                parts.add(part);
        }

        Log.i(
            "AquaPlay","source: "+TextUtils.join(", ", parts)
        );

        return mediaSource.b(mediaItem);
    }




    static {
        extractorsFactory = new O.j_2();
        synchronized (extractorsFactory) {
            extractorsFactory.h = 1;
        }
        hlsExtractorFactory = new A.d_2(1);
        // Example: /timeshift/a/b/60/c/12.ts matches; the same path ending in .m3u8, or with a
        // non-numeric fourth segment, does not.
        timeshiftPattern = new Regex(
                "/timeshift/[^/]+/[^/]+/\\d+/[^/]+/\\d+\\.ts$"
        );
        // Matches .mpd followed by ?, # or the end of the URL, as in a.mpd?x=1 or a.mpd#t, but not
        // a.mpd5.
        dashPattern = new Regex(
            "\\.mpd(\\?|#|$)"
        );
    }
}
