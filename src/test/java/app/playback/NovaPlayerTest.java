package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.aquaplay.tv.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AquaPlayNova as the page drives it, against streams served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NovaPlayerTest {
  private static final String MASTER = "#EXTM3U\n"
      + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"en.m3u8\"\n"
      + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"de.m3u8\"\n"
      + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English CC\",LANGUAGE=\"en\",URI=\"cc.m3u8\"\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\",AUDIO=\"a\"\n"
      + "v720.m3u8\n";
  /** A finite stream of 2 s. */
  private static final String VOD = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\na.ts\n#EXTINF:1.0,\nb.ts\n#EXT-X-ENDLIST\n";
  /** The paths served: the subtitle rendition has two WebVTT segments of one cue each, 1-2 s and 2-3 s. */
  private static final Map<String, String> BODIES = Map.of("/master.m3u8", MASTER, "/vod.m3u8", VOD,
      "/cc.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\ns1.vtt\n#EXTINF:2.0,\ns2.vtt\n#EXT-X-ENDLIST\n",
      "/s1.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nFirst <i>line</i>\n",
      "/s2.vtt", "WEBVTT\n\n2\n00:00:02.000 --> 00:00:03.000 line:90%\nSecond\n");

  private HttpServer server;
  private volatile String token;
  private volatile String agent;
  private MainActivity activity;
  private NovaPlayer nova;
  private final List<String> scripts = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      token = exchange.getRequestHeaders().getFirst("X-Token");
      agent = exchange.getRequestHeaders().getFirst("User-Agent");
      String path = exchange.getRequestURI().getPath();
      String body = BODIES.get(path);
      byte[] bytes = (body == null ? "missing" : body).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    nova = (NovaPlayer) shadowOf(activity.web).getJavascriptInterface("AquaPlayNova");
    // Keeps every script the page is given (the shadow keeps only the last one).
    activity.web = new WebView(activity) {
      @Override
      public void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
      }
    };
    await(nova::available);
  }

  @After
  public void tearDown() {
    server.stop(0);
    nova.playerExecutor.shutdown();
    nova.subtitleExecutor.shutdown();
  }

  @Test
  public void engineLoads() {
    assertTrue(nova.available());
    assertEquals("Nova engine", nova.engineInfo());
  }

  @Test
  public void playSendsPreparedHeadersAndReportsPlaying() {
    nova.prepareNext("{\"headers\":{\"X-Token\":\"abc\"}}");
    nova.play(url("/vod.m3u8"), "vod");
    awaitState("playing");

    assertEquals("abc", token);
    assertEquals("AquaPlay/1.0 (Android TV) ExoPlayer", agent);
    int buffering = scripts.indexOf(event("buffering", "0"));
    int buffered = scripts.indexOf(event("buffered", ""));
    assertTrue(scripts.toString(), buffering >= 0 && buffering < buffered);
    assertTrue(buffered < scripts.indexOf(event("playing", "")));
    assertTrue(nova.isPlaying());
    assertEquals(2000L, nova.durationMs());
    assertEquals("no tracks (Nova engine)", nova.trackInfo());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(String.valueOf(nova.positionMs()), nova.positionMs() >= 500 && nova.positionMs() <= 1000);

    // The prepared options are taken by one play only.
    nova.play(url("/vod.m3u8"), "vod");
    awaitState("playing");
    assertEquals(null, token);
  }

  @Test
  public void unreachableAndMissingStreamsReportTheirErrors() throws IOException {
    int closed;
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      closed = socket.getLocalPort();
    }
    nova.play("http://127.0.0.1:" + closed + "/live.m3u8", "live");
    awaitState("error");
    assertTrue(nova.lastError(), nova.lastError().startsWith("Cannot reach the stream server (avos error 1003/"));
    assertTrue(scripts.contains(event("error", "Cannot reach the stream server")));
    assertFalse(nova.isPlaying());

    nova.play(url("/gone.m3u8"), "live");
    await(() -> scripts.contains(event("error", "Stream not found (channel may be offline)")));
    assertEquals("Stream not found (channel may be offline) (avos error 1001/404)", nova.lastError());
    assertEquals("error", nova.state());

    // A source the engine refuses fails the open.
    nova.play("not a url", "live");
    await(() -> nova.lastError().startsWith("Could not open this stream (java.net.MalformedURLException"));
  }

  @Test
  public void pauseSeekSpeedEndAndStop() {
    nova.play(url("/vod.m3u8"), "vod");
    awaitState("playing");

    nova.setPaused(true);
    flush();
    assertEquals("ready", nova.state());
    assertFalse(nova.isPlaying());
    long paused = nova.positionMs();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(paused, nova.positionMs());

    nova.setPaused(false);
    nova.seekTo(1000);
    nova.setSpeed(2f);
    flush();
    assertEquals("playing", nova.state());
    assertEquals(1000L, nova.positionMs());
    // At twice the speed the last second takes 500 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
    assertEquals("ended", nova.state());
    assertTrue(scripts.contains(event("ended", "")));
    assertFalse(nova.isPlaying());

    nova.stop();
    flush();
    assertEquals("idle", nova.state());
  }

  @Test
  public void tracksFromMasterPlaylistAndSelection() throws Exception {
    nova.play(url("/master.m3u8"), "live");
    awaitState("playing");
    assertEquals("video avc1.64001f 1280x720; audio mp4a.40.2 en [on]; audio mp4a.40.2 de; text words en (Nova engine)",
        nova.trackInfo());
    JSONArray audio = new JSONArray(nova.trackList("audio"));
    assertEquals(2, audio.length());
    assertEquals("Deutsch", audio.getJSONObject(1).getString("name"));
    assertTrue(audio.getJSONObject(0).getBoolean("on"));

    nova.selectTrack("audio", "1");
    nova.selectTrack("text", "0");
    flush();
    assertFalse(new JSONArray(nova.trackList("audio")).getJSONObject(0).getBoolean("on"));
    assertTrue(new JSONArray(nova.trackList("audio")).getJSONObject(1).getBoolean("on"));
    assertEquals("en", new JSONArray(nova.trackList("text")).getJSONObject(0).getString("lang"));
    assertTrue(new JSONArray(nova.trackList("text")).getJSONObject(0).getBoolean("on"));

    // An empty text id switches subtitles off; an audio index the stream lacks changes nothing.
    nova.selectTrack("text", "");
    nova.selectTrack("audio", "5");
    flush();
    assertFalse(new JSONArray(nova.trackList("text")).getJSONObject(0).getBoolean("on"));
    assertTrue(new JSONArray(nova.trackList("audio")).getJSONObject(1).getBoolean("on"));
  }

  @Test
  public void subAheadRectVideoSizeAndEditing() throws Exception {
    nova.play(url("/master.m3u8"), "live");
    awaitState("playing");
    assertEquals("1280x720", nova.videoSize());

    nova.setSubAhead(15000);
    flush();
    Field delay = nova.player.getClass().getDeclaredField("subtitleDelay");
    delay.setAccessible(true);
    assertEquals(-10000, delay.getInt(nova.player));

    nova.setRect(100, 50, 800, 450, 1920, 1080);
    flush();
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nova.surface.getLayoutParams();
    double fx = activity.root.getWidth() / 1920.0;
    double fy = activity.root.getHeight() / 1080.0;
    assertTrue(fx > 0 && fy > 0);
    assertEquals(Math.round(800 * fx), params.width);
    assertEquals(Math.round(50 * fy), params.topMargin);
    assertTrue(nova.surfaceRect(), nova.surfaceRect().startsWith(
        Math.round(100 * fx) + "," + Math.round(50 * fy) + " " + params.width + "x" + params.height + "  of page 1920x1080"));

    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    nova.setEditing(true);
    flush();
    assertTrue(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void pauseBeforeTheEngineAnswersStopsAtReady() {
    nova.play(url("/vod.m3u8"), "vod");
    nova.setPaused(true);
    awaitState("ready");
    assertFalse(nova.isPlaying());
  }

  @Test
  public void webVttCuesReachThePageAtTheirTimes() {
    nova.play(url("/master.m3u8"), "live");
    awaitState("playing");
    nova.selectTrack("text", "0");
    flush();
    scripts.clear();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    await(() -> !cues().isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals(Arrays.asList(cue("First line"), cue("Second"), cue("")), cues());

    // With a lead of 500 ms the first cue shows at 600 ms, not yet at 400 ms; the seek reports buffering.
    nova.setSubAhead(500);
    nova.seekTo(0);
    flush();
    assertTrue(scripts.indexOf(event("buffering", "0")) < scripts.indexOf(event("buffered", "")));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    assertEquals(cue(""), cues().get(cues().size() - 1));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(cue("First line"), cues().get(cues().size() - 1));

    // Turning text off clears the cue, and no text comes.
    nova.selectTrack("text", "");
    flush();
    int count = cues().size();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertTrue(cues().toString(), cues().subList(count - 1, cues().size()).stream().allMatch(cue("")::equals));
  }

  private List<String> cues() {
    return scripts.stream().filter(s -> s.contains("event(\"cues\"")).collect(java.util.stream.Collectors.toList());
  }

  private static String cue(String text) {
    return "window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event(\"cues\"," + JSONObject.quote("{\"t\":\"" + text + "\"}") + ")";
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static String event(String kind, String detail) {
    return "window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event(\"" + kind + "\",\"" + detail + "\")";
  }

  /** Runs what the main looper and the engine thread have queued, until both are empty. */
  private void flush() {
    for (int i = 0; i < 3; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        nova.playerExecutor.submit(() -> { }).get();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void awaitState(String state) {
    await(() -> nova.state().equals(state));
  }

  private void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      flush();
      if (condition.getAsBoolean()) {
        return;
      }
      assertTrue("timed out; state " + nova.state() + ", scripts " + scripts, System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
