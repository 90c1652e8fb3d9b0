/*
 * Routes a WebView's page-finished event and its resource requests. When a page finishes, the
 * activity is notified and the page's viewport and the device screen metrics are logged. Each
 * intercepted request takes one of three paths. Requests to the appassets.androidplatform.net host
 * either go to the activity's image proxy through the /__img endpoint or are served from bundled
 * assets through the loader's registered matchers. Other http or https GET requests, except those
 * to ntfy.sh, go to the same proxy. Returning null lets the WebView load a request itself; the
 * activity's net and assetLoader must be set before requests arrive, or an uninitialized-property
 * exception is thrown.
 */
package app.playback;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aquaplay.tv.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AquaWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AquaWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = this.activity;
        mainActivity.onPageLoaded();
        // The script runs in the page and returns a JSON string with the viewport width and
        // height, the pixel ratio, U.platform or '?', and whether a global AquaPlayNative object
        // exists; ViewportLogCallback receives that string.
        view.evaluateJavascript("JSON.stringify({vw:innerWidth,vh:innerHeight,dpr:devicePixelRatio,platform:(window.U&&U.platform)||'?',bridge:!!window.AquaPlayNative})", new ViewportLogCallback());
        DisplayMetrics metrics = mainActivity.getResources().getDisplayMetrics();
        Log.i("AquaPlay", ((((("screen: " + metrics.widthPixels) + "x") + metrics.heightPixels) + " density ") + metrics.density));
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri reqUrl = request.getUrl();
        if (Intrinsics.areEqual(reqUrl.getHost(), "appassets.androidplatform.net")) {
            // The /__img endpoint proxies the image URL given in the u query parameter, for
            // example /__img?u=http%3A%2F%2Fhost%2Fa.png.
            if (Intrinsics.areEqual(reqUrl.getPath(), "/__img")) {
                String target = reqUrl.getQueryParameter("u");
                if (target != null && (StringsKt.regionMatches(target, 0, "http://", 0, 7, true) || StringsKt.regionMatches(target, 0, "https://", 0, 8, true))) {
                    String host = Uri.parse(target).getHost();
                    if (host != null && host.length() != 0) {
                        ImageCacheProxy imageCacheProxy = this.activity.net;
                        if (imageCacheProxy == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("net");
                            throw null;
                        }
                        return imageCacheProxy.handleRequest(target, request.getRequestHeaders());
                    }
                }
                // A rejected target gets an empty 400 body with a wildcard
                // Access-Control-Allow-Origin header, so page scripts from any origin can read the
                // failure.
                Map<String, String> corsHeader = Collections.singletonMap("Access-Control-Allow-Origin", "*");
                byte[] bytes = new byte[0];
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                return new WebResourceResponse("text/plain", "utf-8", 400, "Bad Request", corsHeader, byteArrayInputStream);
            }
            B0.c_2 assetLoader = this.activity.assetLoader;
            if (assetLoader == null) {
                Intrinsics.throwUninitializedPropertyAccessException("assetLoader");
                throw null;
            }
            // First registered path that matches an https request for this authority serves it from the app's assets
            for (B0.b matcher : assetLoader.a_2) {
                String prefix = matcher.b;
                A.c_2 pathHandler;
                // A matcher's handler applies only when the scheme is https, the authority equals
                // the matcher's authority and the path starts with its prefix; otherwise the
                // handler stays null and the next matcher is tried.
                if (reqUrl.getScheme().equals("http")
                        || !reqUrl.getScheme().equals("http") && !reqUrl.getScheme().equals("https")
                        || !reqUrl.getAuthority().equals(matcher.a) || !reqUrl.getPath().startsWith(prefix)) {
                    pathHandler = null;
                } else {
                    pathHandler = matcher.c;
                }
                if (pathHandler == null) {
                    continue;
                }
                // Removing the prefix turns the path /assets/img/a.svgz, with prefix /assets/,
                // into img/a.svgz.
                String path = reqUrl.getPath().replaceFirst(prefix, "");
                try {
                    C0.j_2 assetHelper = (C0.j_2) pathHandler.h;
                    String assetPath;
                    // A leading slash is dropped only when more characters follow it, so "/x.png"
                    // becomes "x.png" while "/" stays "/".
                    if (path.length() > 1 && path.charAt(0) == '/') {
                        assetPath = path.substring(1);
                    } else {
                        assetPath = path;
                    }
                    InputStream stream = assetHelper.h.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                    // .svgz files are gzip-compressed SVG, so they are decompressed before being
                    // served; the MIME type is still taken from the stripped path.
                    InputStream body = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                    String mimeType = C0.j_2.a(path);
                    return new WebResourceResponse(mimeType, null, body);
                } catch (IOException e) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: " + path, e);
                    return new WebResourceResponse(null, null, null);
                }
            }
            // No matcher accepted the request, so the WebView loads it normally.
            return null;
        }
        String scheme = reqUrl.getScheme();
        // Lowercasing with Locale.ROOT lets HTTP and https both match, whatever the device locale.
        String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        if (Intrinsics.areEqual(lowerScheme, "http") || Intrinsics.areEqual(lowerScheme, "https")) {
            String method = request.getMethod();
            // Only GET requests are proxied, and the ntfy.sh host is always left to the WebView;
            // POST or other methods pass through untouched.
            if ((method != null && method.equalsIgnoreCase("GET")) && !Intrinsics.areEqual(reqUrl.getHost(), "ntfy.sh")) {
                ImageCacheProxy imageCacheProxy2 = this.activity.net;
                if (imageCacheProxy2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("net");
                    throw null;
                }
                String urlString = String.valueOf(reqUrl);
                return imageCacheProxy2.handleRequest(urlString, request.getRequestHeaders());
            }
        }
        return null;
    }
}
