/*
 * Exercises MainActivity's web shell through the entry points the platform itself calls: the
 * WebViewClient's shouldInterceptRequest and onPageFinished, the WebChromeClient's console hook,
 * window insets, key events, activity results, and the ChannelPlayer registered as AquaPlayNative.
 * Loopback HttpServers made by server() serve an image, text and redirects, and record each
 * request's headers in seen under port plus path, so tests can check exactly what the proxy
 * forwarded. Results meant for the page are checked through the last script Robolectric saw
 * evaluated on the WebView. Every server started is kept in servers and stopped after each test.
 */
package app.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.aquaplay.tv.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The web shell jobs, run through MainActivity's WebView clients and AquaPlayNative. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
  /**
   * The https origin the page is loaded from; requests under it are answered from the app's
   * assets.
   */
  private static final String ASSETS = "https://appassets.androidplatform.net/assets/";
  /**
   * Starts like a PNG signature; the bytes only need to come back unchanged through the proxy.
   */
  private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

  private MainActivity activity;
  private WebView web;
  private ChannelPlayer shell;
  private final List<HttpServer> servers = new ArrayList<>();
  /** Request path -> the request's headers, as the local servers saw them. */
  private final Map<String, com.sun.net.httpserver.Headers> seen = new ConcurrentHashMap<>();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.web;
    shell = (ChannelPlayer) shadowOf(web).getJavascriptInterface("AquaPlayNative");
  }

  @After
  public void tearDown() {
    for (HttpServer server : servers) {
      server.stop(0);
    }
  }

  /** A loopback server: /i.png is a small image, /img is text, /same and /cross redirect. */
  private String server(String crossTarget) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      // Keyed by port plus path so that two servers answering the same path do not overwrite each
      // other.
      seen.put(ex.getLocalAddress().getPort() + path, ex.getRequestHeaders());
      if (path.equals("/same") || path.equals("/cross")) {
        // /same redirects to a relative path on this server; /cross redirects to crossTarget,
        // which may be another origin.
        ex.getResponseHeaders().set("Location", path.equals("/same") ? "/img" : crossTarget);
        reply(ex, 302, "text/plain", new byte[0]);
      } else if (path.equals("/i.png")) {
        reply(ex, 200, "image/png", PNG);
      } else {
        reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
      }
    });
    server.start();
    servers.add(server);
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    // For HttpServer, -1 means no body follows, whereas 0 would mean a chunked body of unknown
    // length.
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
    // Closing the exchange ends the response even when nothing was written.
    ex.close();
  }

  private WebResourceResponse request(String url, String method, Map<String, String> headers) {
    // Only URL, method and headers vary between tests; the request is never for the main frame and
    // never a redirect.
    WebResourceRequest req = new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return false; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return method; }
      @Override public Map<String, String> getRequestHeaders() { return headers; }
    };
    // The activity's client is called directly, so no page load is needed.
    return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, req);
  }

  private WebResourceResponse get(String url) {
    return request(url, "GET", Collections.emptyMap());
  }

  private static byte[] body(WebResourceResponse response) throws IOException {
    return response.getData().readAllBytes();
  }

  private String lastScript() {
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  private static String log(String tag) {
    StringBuilder sb = new StringBuilder();
    // One message per line, so the assertions can match the log text exactly.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      sb.append(item.msg).append('\n');
    }
    return sb.toString();
  }

  @Test
  public void pageAssetsAreServedFromTheAppOverHttpsOnly() throws IOException {
    WebResourceResponse page = get(ASSETS + "index.html");
    assertEquals("text/html", page.getMimeType());
    assertTrue(new String(body(page), StandardCharsets.UTF_8).contains("window.AquaPlayShell"));
    // .svgz is gzip on disk and reaches the page unzipped.
    assertTrue(new String(body(get(ASSETS + "icon.svgz")), StandardCharsets.UTF_8).startsWith("<svg"));
    // Plain http to the asset host is not intercepted; null leaves the request to the WebView.
    assertNull(get("http://appassets.androidplatform.net/assets/index.html"));
    // A missing asset still yields a response, only with no data.
    assertNull(get(ASSETS + "missing.js").getData());
  }

  @Test
  public void imgEndpointProxiesHttpAndHttpsImagesAndRejectsOtherTargets() throws IOException {
    String base = server(null);
    // The target URL travels encoded in the u query parameter of the __img endpoint.
    WebResourceResponse image = get("https://appassets.androidplatform.net/__img?u=" + Uri.encode(base + "/i.png"));
    assertEquals(200, image.getStatusCode());
    assertEquals("image/png", image.getMimeType());
    assertArrayEquals(PNG, body(image));
    // An https target is proxied: nothing listens on port 1, so the proxy answers 502.
    assertEquals(502, get("https://appassets.androidplatform.net/__img?u=" + Uri.encode("https://127.0.0.1:1/i.png")).getStatusCode());
    WebResourceResponse rejected = get("https://appassets.androidplatform.net/__img?u=" + Uri.encode("ftp://127.0.0.1/i.png"));
    assertEquals(400, rejected.getStatusCode());
    // Even the rejection carries the CORS header, so the page can read the status.
    assertEquals("*", rejected.getResponseHeaders().get("Access-Control-Allow-Origin"));
  }

  @Test
  public void proxyAppliesTagHeadersAndCachesSmallImagesInMemoryAndOnDisk() throws IOException {
    String base = server(null);
    // The header tag is unpadded, URL-safe base64 of a JSON header map, appended to the image URL
    // as __aqh.
    String tag = Base64.encodeToString("{\"Authorization\":\"Bearer t\",\"X-Other\":\"no\"}".getBytes(StandardCharsets.UTF_8),
        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    String url = base + "/i.png?v=1&__aqh=" + tag;
    WebResourceResponse first = get(url);
    assertEquals(200, first.getStatusCode());
    assertEquals("*", first.getResponseHeaders().get("Access-Control-Allow-Origin"));
    assertArrayEquals(PNG, body(first));
    com.sun.net.httpserver.Headers sent = seen.get(base.substring(base.lastIndexOf(':') + 1) + "/i.png");
    assertEquals("Bearer t", sent.getFirst("Authorization"));
    // Only Authorization is forwarded from the tag; X-Other is dropped, so the tag's headers pass
    // through a filter.
    assertNull(sent.getFirst("X-Other"));

    // With the server stopped, the next fetch can succeed only from the in-memory cache.
    servers.remove(0).stop(0);
    assertArrayEquals(PNG, body(get(url)));
    // A fresh proxy over the same cache directory starts with an empty memory cache, so this fetch
    // must be read from disk.
    activity.net = new ImageCacheProxy(activity.getCacheDir());
    WebResourceResponse fromDisk = get(url);
    assertEquals("image/png", fromDisk.getMimeType());
    assertArrayEquals(PNG, body(fromDisk));
  }

  @Test
  public void proxyFollowsRedirectsAndDropsCredentialsAcrossOrigins() throws IOException {
    String other = server(null);
    String base = server(other + "/img");
    String port = base.substring(base.lastIndexOf(':') + 1);
    String otherPort = other.substring(other.lastIndexOf(':') + 1);
    Map<String, String> headers = Collections.singletonMap("api-key", "k1");

    // A same-origin redirect keeps the caller's api-key header.
    assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), body(request(base + "/same", "GET", headers)));
    assertEquals("k1", seen.get(port + "/img").getFirst("api-key"));
    assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), body(request(base + "/cross", "GET", headers)));
    assertEquals("k1", seen.get(port + "/cross").getFirst("api-key"));
    // After the cross-origin redirect the other server receives no api-key, though the first hop
    // did.
    assertNull(seen.get(otherPort + "/img").getFirst("api-key"));
  }

  @Test
  public void failedFetchGives502AndOtherRequestsAreLeftToTheWebView() throws IOException {
    int closedPort;
    // Binding and releasing the socket yields a port that is then closed, so the connection is
    // refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    WebResourceResponse failed = get("http://127.0.0.1:" + closedPort + "/x.png");
    assertEquals(502, failed.getStatusCode());
    assertEquals("*", failed.getResponseHeaders().get("Access-Control-Allow-Origin"));
    // An image whose body breaks off midway is a failure, and is not cached.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Thread truncating = new Thread(() -> {
        try (Socket client = socket.accept()) {
          // Reads the request once before answering, so the client has finished sending.
          client.getInputStream().read(new byte[4096]);
          client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\n"
              + "Transfer-Encoding: chunked\r\n\r\n7\r\n").getBytes(StandardCharsets.US_ASCII));
          client.getOutputStream().write(PNG);
        } catch (IOException ignored) {
        }
      });
      truncating.start();
      String url = "http://127.0.0.1:" + socket.getLocalPort() + "/t.png";
      assertEquals(502, get(url).getStatusCode());
      // A failed body must leave no cache file behind for that URL.
      assertFalse(activity.net.cacheFileFor(url).exists());
    }
    // An https request to a host outside the shell's own handling is not intercepted.
    assertNull(get("https://ntfy.sh/topic"));
    // A POST is not intercepted, even to a URL the GET path would proxy.
    assertNull(request("http://127.0.0.1:" + closedPort + "/x", "POST", Collections.emptyMap()));
  }

  @Test
  public void consoleMessagesAreLoggedWithUrlsReducedAndViewportLoggedOnPageFinish() {
    ShadowLog.clear();
    shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
        "load HTTPS://user:pw@Cdn.Example.com:8080/a/b?t=1 failed", ASSETS + "index.html", 7,
        ConsoleMessage.MessageLevel.ERROR));
    shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
        "Mixed Content: http://x/y.png", ASSETS + "index.html", 9, ConsoleMessage.MessageLevel.WARNING));
    assertEquals("https://appassets.androidplatform.net:7 load https://Cdn.Example.com failed\n", log("AquaPlay"));

    shadowOf(web).getWebViewClient().onPageFinished(web, MainActivity.PAGE_URL);
    assertTrue(lastScript().contains("innerWidth"));
    // The viewport probe's callback is answered by hand, and the value it receives is what gets
    // logged.
    shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"vw\":960}");
    assertTrue(log("AquaPlay").contains("page viewport: {\"vw\":960}"));
  }

  @Test
  public void keyboardInsetsResizeThePageAndClosingTellsIt() {
    // A 1280x720 root with a 300-pixel keyboard inset leaves 720 - 300 = 420 for the WebView.
    activity.root.layout(0, 0, 1280, 720);
    activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).setVisible(WindowInsets.Type.ime(), true).build());
    assertEquals(420, web.getLayoutParams().height);
    activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), false).build());
    // Restoring the height and telling the page run as posted work, so the looper must run first.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
    assertEquals("window.AquaPlayShell&&AquaPlayShell.imeClosed&&AquaPlayShell.imeClosed()", lastScript());

    InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
    // setEditing shows or hides the soft keyboard through a posted task.
    shell.setEditing(true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(imm).isSoftInputVisible());
    shell.setEditing(false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void longBackPressSendsBackHold() {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // One second of looper time is long enough to fire the long-press hold.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.backHeld);
    assertEquals("window.AquaPlayShell&&AquaPlayShell.key(\"backHold\",0)", lastScript());
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.backHeld);
    // Releasing the key after a hold sends no further script to the page.
    assertEquals("window.AquaPlayShell&&AquaPlayShell.key(\"backHold\",0)", lastScript());
  }

  /** The picker's side: one file, list.m3u. */
  public static class PickProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      cursor.addRow(new Object[] {"list.m3u"});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void pickedFileReachesThePageAndItsTextIsReadOnce() throws InterruptedException {
    String picked = "window.AquaPlayShell&&AquaPlayShell.picked&&AquaPlayShell.picked(";
    shell.pickFile();
    shadowOf(Looper.getMainLooper()).idle();
    // pickFile starts a GET_CONTENT request for a result instead of reading any file itself.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

    // Registered under the picks authority, so the display-name query for the picked URI reaches
    // this provider.
    Robolectric.setupContentProvider(PickProvider.class, "picks");
    Uri uri = Uri.parse("content://picks/list.m3u");
    String text = "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1/one.m3u8\n";
    shadowOf(activity.getContentResolver()).registerInputStream(uri,
        new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    // The result comes back with request code 41, the code this test expects the activity to
    // handle.
    shadowOf(activity).callOnActivityResult(41, Activity.RESULT_OK, new Intent().setData(uri));
    // The file is read off the main thread, so poll with real sleeps and drain the looper between
    // polls.
    long deadline = System.currentTimeMillis() + 15000;
    while (!String.valueOf(lastScript()).startsWith(picked) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The page gets only name and size; the size equals the string length because the text is
    // ASCII.
    assertEquals(picked + "{\"name\":\"list.m3u\",\"size\":" + text.length() + "})", lastScript());
    assertEquals(text, shell.pickedFile());
    // The text is handed out once; a second read yields an empty string.
    assertEquals("", shell.pickedFile());

    shadowOf(activity).callOnActivityResult(41, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(picked + "{\"none\":true})", lastScript());
    // Evaluating an empty script replaces the last script, so the next assertion can only see a
    // fresh picked call.
    web.evaluateJavascript("", null);
    // With activity checking on, starting an intent that no activity resolves fails, and pickFile
    // then reports that nothing was picked.
    shadowOf(activity.getApplication()).checkActivities(true);
    shell.pickFile();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(picked + "{\"none\":true})", lastScript());
  }

  @Test
  public void deviceQueriesAnswerFromTheSystem() throws Exception {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "box42");
    assertEquals("box42", shell.boxId());

    ActivityManager am = activity.getSystemService(ActivityManager.class);
    // One crash record for this package, which exitReason reports by its reason name.
    shadowOf(am).addApplicationExitInfo(activity.getPackageName(), 0, ApplicationExitInfo.REASON_CRASH, 1);
    assertEquals("CRASH", new JSONObject(shell.exitReason()).getString("reason"));
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 700 MiB of free memory reads back as 700 megabytes.
    memory.availMem = 700L * 1024 * 1024;
    shadowOf(am).setMemoryInfo(memory);
    assertEquals(700, shell.freeMemoryMb());
    // Memory class is set too, so only the low-RAM flag changes between the two lowRam checks.
    shadowOf(am).setMemoryClass(256);
    shadowOf(am).setIsLowRamDevice(false);
    assertFalse(shell.lowRam());
    shadowOf(am).setIsLowRamDevice(true);
    assertTrue(shell.lowRam());

    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
    // An ethernet transport on the active network is reported as type "ethernet".
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    assertEquals("ethernet", new JSONObject(shell.netInfo()).getString("type"));

    // State kept here is returned unchanged by savedState.
    shell.keepStateNow("{\"ch\":3}");
    assertEquals("{\"ch\":3}", shell.savedState());
  }

  @Test
  public void httpPostSendsOnlyToTheAllowedHostsAndExitAppFinishes() throws Exception {
    String base = server(null);
    // Neither the loopback http URL nor the https URL on port 1 is allowed; each gets status 0 and
    // "not allowed" without a request being sent.
    for (String url : new String[] {base + "/post", "https://127.0.0.1:1/post"}) {
      JSONObject answer = new JSONObject(shell.httpPost(url, "{}", "{}"));
      assertEquals(0, answer.optInt("status", -1));
      assertEquals("not allowed", answer.optString("body"));
    }
    // seen stays empty, proving no request reached the local server.
    assertTrue(seen.isEmpty());
    shell.exitApp();
    // exitApp finishes the activity through posted work, so the looper runs before the check.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
