package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.aquaplay.tv.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
import org.robolectric.android.controller.ActivityController;

/** AquaPlayNative as the page drives it, against streams served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlayerTest {
  /** Groups as the player lists them: 0 video, 1 and 2 audio, 3 subtitles, 4 captions. */
  private static final String MASTER = "#EXTM3U\n"
      + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,CHANNELS=\"2\",URI=\"en.m3u8\"\n"
      + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"de.m3u8\"\n"
      + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",LANGUAGE=\"en\",URI=\"subs.m3u8\"\n"
      + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"CC1\",INSTREAM-ID=\"CC1\"\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"a\"\n"
      + "v360.m3u8\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\",AUDIO=\"a\"\n"
      + "v720.m3u8\n";
  /** A finite stream of 10 s. */
  private static final String VOD = "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\na.ts\n#EXTINF:5.0,\nb.ts\n#EXT-X-ENDLIST\n";
  /** The subtitle rendition: two WebVTT segments of one cue each, 1-2 s and 2-3 s. */
  private static final String SUBS = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\ns1.vtt\n#EXTINF:2.0,\ns2.vtt\n#EXT-X-ENDLIST\n";
  private static final String AGENT = "AquaPlay/1.0 (Android TV) ExoPlayer";

  private HttpServer server;
  /** Request headers by path, of the last request for each path. */
  private final Map<String, Map<String, List<String>>> requests = new ConcurrentHashMap<>();
  private final List<String> scripts = new CopyOnWriteArrayList<>();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private ChannelPlayer player;

  @Before
  public void setUp() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.put(path, exchange.getRequestHeaders());
      byte[] body = body(path);
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        if (body != null) out.write(body);
      }
    });
    server.start();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    player = (ChannelPlayer) shadowOf(activity.web).getJavascriptInterface("AquaPlayNative");
    // Keeps every script the page is given (the shadow keeps only the last one).
    activity.web = new WebView(activity) {
      @Override
      public void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
      }
    };
  }

  @After
  public void tearDown() {
    server.stop(0);
    player.executor.shutdown();
  }

  private static byte[] body(String path) {
    switch (path) {
      case "/master.m3u8": return MASTER.getBytes(StandardCharsets.UTF_8);
      case "/vod.m3u8": return VOD.getBytes(StandardCharsets.UTF_8);
      case "/subs.m3u8": return SUBS.getBytes(StandardCharsets.UTF_8);
      case "/s1.vtt": return "WEBVTT\n\n1\n00:01.000 --> 00:02.000 align:start\nFirst <b>line</b>\n".getBytes(StandardCharsets.UTF_8);
      case "/s2.vtt": return "WEBVTT\n\n00:00:02.000 --> 00:00:03.000\nSecond\n".getBytes(StandardCharsets.UTF_8);
      case "/live.mpd":
      case "/manifest": return "<?xml version=\"1.0\"?><MPD type=\"dynamic\"></MPD>".getBytes(StandardCharsets.UTF_8);
      case "/clip.ts": return new byte[] {0x47, 0x40, 0x00, 0x10, 0, 0, 0, 0};
      case "/radio.mp3": return new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
      default: return null;
    }
  }

  @Test
  public void hlsMasterPlaysWithHeadersAndReportsItsTracks() {
    player.prepareNext("{\"headers\":{\"X-Token\":\"abc\",\"User-Agent\":\"Box/2\"}}");
    play("/master.m3u8");

    assertEquals("[abc]", String.valueOf(requests.get("/master.m3u8").get("X-token")));
    assertEquals("[Box/2]", String.valueOf(requests.get("/master.m3u8").get("User-agent")));
    int buffering = scripts.indexOf(event("buffering", "0"));
    int buffered = scripts.indexOf(event("buffered", ""));
    assertTrue(scripts.toString(), buffering >= 0 && buffering < buffered);
    assertTrue(buffered < scripts.indexOf(event("playing", "")));
    assertTrue(player.isPlaying());
    assertEquals("[{\"h\":360,\"bw\":800000},{\"h\":720,\"bw\":2500000}]", player.videoLevels());
    assertEquals("[{\"id\":\"1:0\",\"lang\":\"en\",\"name\":\"English\",\"on\":true},"
        + "{\"id\":\"2:0\",\"lang\":\"de\",\"name\":\"Deutsch\",\"on\":false}]", player.trackList("audio"));
    assertEquals("[{\"id\":\"3:0\",\"lang\":\"en\",\"name\":\"English\",\"on\":false},"
        + "{\"id\":\"4:0\",\"lang\":\"\",\"name\":\"CC1\",\"on\":false,\"cc\":true}]", player.trackList("text"));
    // The lowest level plays for the first 4 s after the engine is built.
    assertEquals("640x360", player.videoSize());
    assertTrue(player.trackInfo(), player.trackInfo().startsWith("video/avc avc1.4d401e 640x360 [on]; "
        + "video/avc avc1.64001f 1280x720; audio/mp4a-latm mp4a.40.2 en 2ch [on]; audio/mp4a-latm mp4a.40.2 de;"));
    idle(4000);
    assertEquals("1280x720", player.videoSize());
    // A second play of a stream of the same size reports its size again.
    play("/master.m3u8");
    assertEquals("1280x720", player.videoSize());
  }

  @Test
  public void selectTrackAndQualityLimitsChangeTheSelection() {
    play("/master.m3u8");

    player.selectTrack("audio", "2:0");
    idle(0);
    player.selectTrack("text", "3:0");
    idle(0);
    assertTrue(player.trackList("audio"), player.trackList("audio").contains("\"Deutsch\",\"on\":true"));
    assertTrue(player.trackList("audio").contains("\"English\",\"on\":false"));
    assertTrue(player.trackList("text"), player.trackList("text").contains("\"English\",\"on\":true"));
    player.selectTrack("text", "");
    idle(0);
    assertFalse(player.trackList("text"), player.trackList("text").contains("\"on\":true"));
    // Stale or malformed ids change nothing.
    player.selectTrack("audio", "9:0");
    player.selectTrack("audio", "x");
    idle(0);
    assertTrue(player.trackList("audio").contains("\"Deutsch\",\"on\":true"));

    player.setQualityLimits("{\"maxHeight\":480}");
    idle(5000);
    assertEquals("640x360", player.videoSize());
    player.setQualityLimits("{\"minBps\":1000000}");
    idle(0);
    assertEquals("1280x720", player.videoSize());
  }

  @Test
  public void progressiveDashAndOpenedUrlsPlay() {
    play("/clip.ts");
    assertEquals("[" + AGENT + "]", String.valueOf(requests.get("/clip.ts").get("User-agent")));
    assertEquals("no tracks", player.trackInfo());

    play("/live.mpd");
    player.prepareNext("{\"mpd\":true}");
    play("/manifest");

    new ScriptResultCallback(activity).onReceiveValue(JSONObject.quote(url("/vod.m3u8")));
    awaitPlaying("/vod.m3u8");
  }

  @Test
  public void drmOptionsBuildOrFail() {
    player.prepareNext("{\"drm\":{\"keys\":\"{\\\"keys\\\":[{\\\"kty\\\":\\\"oct\\\",\\\"k\\\":\\\"AAAA\\\",\\\"kid\\\":\\\"AAAA\\\"}]}\"}}");
    play("/clip.ts");
    player.prepareNext("{\"drm\":{\"url\":\"" + url("/license") + "\"}}");
    play("/clip.ts");

    player.prepareNext("{\"drm\":{}}");
    player.play(url("/clip.ts"), "live");
    await(() -> scripts.contains(event("error", "The key this playlist gives for the channel could not be read")));
    assertEquals("error", player.state());
  }

  @Test
  public void stuckAndNoPictureChecksReportErrors() {
    player.prepareNext("{\"drm\":{\"keys\":\"{}\"}}");
    play("/clip.ts");
    // A protected stream whose position is less than 1 s past its first ready position 15 s later.
    idle(14_500);
    player.seekTo(0);
    idle(600);
    assertEquals("The key this playlist gives no longer opens the channel", player.lastError());
    assertEquals("error", player.state());

    // A stream with a picture passes the 20 s check; one with sound only does not.
    play("/clip.ts");
    idle(20_000);
    assertEquals("", player.lastError());
    play("/radio.mp3");
    idle(20_000);
    assertEquals("This channel is sending sound but no picture", player.lastError());
    assertTrue(scripts.contains(event("error", "This channel is sending sound but no picture")));
  }

  @Test
  public void unreachableAndMissingStreamsReportTheirErrors() throws IOException {
    int closed;
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      closed = socket.getLocalPort();
    }
    player.play("http://127.0.0.1:" + closed + "/live.m3u8", "live");
    await(() -> scripts.contains(event("error", "Cannot reach the stream server")));
    assertEquals("Cannot reach the stream server (ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)", player.lastError());
    assertFalse(player.isPlaying());

    player.play(url("/gone.m3u8"), "live");
    await(() -> scripts.contains(event("error", "Stream not found (channel may be offline)")));
    assertEquals("Stream not found (channel may be offline) (ERROR_CODE_IO_BAD_HTTP_STATUS)", player.lastError());
  }

  @Test
  public void leavingTheAppPausesAndClosingItReleasesTheEngine() {
    play("/vod.m3u8");
    controller.pause();
    idle(1000);
    assertFalse(player.isPlaying());
    controller.stop().destroy();
    idle(0);
    assertNull(player.engine);
  }

  @Test
  public void positionFollowsPauseSeekSpeedEndAndStop() {
    play("/vod.m3u8");
    idle(2000);
    assertEquals(10_000L, player.durationMs());
    assertEquals(2000L, player.positionMs());

    player.setPaused(true);
    idle(1000);
    assertFalse(player.isPlaying());
    player.setPaused(false);
    idle(500);
    assertEquals(2500L, player.positionMs());

    player.seekTo(8000);
    player.setSpeed(2f);
    idle(500);
    assertEquals(9000L, player.positionMs());
    idle(500);
    assertEquals("ended", player.state());
    assertTrue(scripts.contains(event("ended", "")));
    assertFalse(player.isPlaying());

    player.stop();
    idle(0);
    assertEquals("idle", player.state());
    assertEquals(0L, player.positionMs());
    assertEquals(0L, player.durationMs());
  }

  @Test
  public void bufferBoostSubtitleOffsetAndRect() {
    play("/clip.ts");
    u.y_2 first = player.engine;
    // The documented example, then a new engine built with the stored values.
    player.setBuffer(100, 90000);
    play("/clip.ts");
    assertNotSame(first, player.engine);
    assertEquals(500, player.startBufferMs);
    assertEquals(25000, player.stopBufferMs);

    assertTrue(player.canBoost());
    player.setBoost(20);
    idle(0);
    assertEquals(1500f, player.loudnessEnhancer.getTargetGain(), 0f);
    assertTrue(player.loudnessEnhancer.getEnabled());

    player.setSubAhead(250);
    assertEquals(250_000L, ForwardingRenderer.timeOffsetUs);

    assertEquals("-  of -", player.surfaceRect());
    player.setRect(100, 50, 800, 450, 1920, 1080);
    idle(0);
    // The page rectangle is scaled to the 320x470 view.
    assertTrue(player.surfaceRect(), player.surfaceRect().startsWith("17,22 133x196  of page 1920x1080 view 320x470 "));
  }

  @Test
  public void textAndBitmapCuesReachThePage() throws Exception {
    play("/clip.ts");
    p.b text = new p.b();
    text.a_2 = " Hello ";
    player.statusReporter.s(new p.c_2(Arrays.asList(text)));
    assertTrue(scripts.contains(event("cues", "{\"t\":\"Hello\"}")));

    p.b image = new p.b();
    image.d = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    image.j = 0.4f;
    player.statusReporter.s(new p.c_2(Arrays.asList(text, image)));
    await(() -> scripts.stream().anyMatch(s -> s.contains("base64,")));
    String script = scripts.get(scripts.size() - 1);
    JSONObject cues = new JSONObject(new JSONArray("[" + script.substring(script.indexOf("\"cues\",") + 7, script.length() - 1) + "]").getString(0));
    assertEquals("Hello", cues.getString("t"));
    JSONObject overlay = cues.getJSONArray("i").getJSONObject(0);
    assertEquals(0.3, overlay.getDouble("x"), 1e-6);
    assertEquals(2.0, overlay.getDouble("a"), 1e-6);
    assertTrue(overlay.getString("src").startsWith("data:image/png;base64,"));
  }

  @Test
  public void webVttCuesReachThePageAtTheirTimes() {
    player.setSubAhead(0);
    play("/master.m3u8");
    player.selectTrack("text", "3:0");
    scripts.clear();
    idle(1100);
    await(() -> {
      idle(0);
      return !cues().isEmpty();
    });
    idle(1000);
    idle(1000);
    assertEquals(Arrays.asList(cue("First line"), cue("Second"), cue("")), cues());

    // With a lead of 500 ms the first cue shows at 600 ms, not yet at 400 ms.
    player.setSubAhead(500);
    player.seekTo(0);
    idle(400);
    assertEquals(3, cues().size());
    idle(200);
    assertEquals(cue("First line"), cues().get(3));

    // Turning text off clears the cue, and no text comes.
    player.selectTrack("text", "");
    idle(3000);
    assertEquals(Arrays.asList(cue("First line"), cue("")), cues().subList(3, cues().size()));
  }

  private List<String> cues() {
    return scripts.stream().filter(s -> s.contains("event(\"cues\"")).collect(java.util.stream.Collectors.toList());
  }

  private static String cue(String text) {
    return event("cues", "{\"t\":\"" + text + "\"}");
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static String event(String kind, String detail) {
    return "window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event(" + JSONObject.quote(kind) + ","
        + JSONObject.quote(detail) + ")";
  }

  /** Plays a served path and waits until the server was asked for it and the player plays. */
  private void play(String path) {
    player.play(url(path), "live");
    awaitPlaying(path);
  }

  private void awaitPlaying(String path) {
    requests.remove(path);
    idle(0);
    await(() -> requests.containsKey(path) && player.state().equals("playing"));
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
