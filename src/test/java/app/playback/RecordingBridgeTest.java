package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aquaplay.tv.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recordings through AquaPlayRec: HLS and progressive streams from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RecordingBridgeTest {
  private MainActivity activity;
  private RecordingBridge rec;
  private HttpServer server;
  private String base;
  private final java.util.concurrent.atomic.AtomicInteger liveFetches = new java.util.concurrent.atomic.AtomicInteger();
  private volatile String token;
  private volatile String agent;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    rec = (RecordingBridge) shadowOf(activity.web).getJavascriptInterface("AquaPlayRec");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      String body;
      if (path.equals("/master.m3u8")) {
        body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100000\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nvod.m3u8\n";
      } else if (path.equals("/vod.m3u8")) {
        body = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg1.ts\n#EXTINF:2,\nseg2.ts\n#EXT-X-ENDLIST\n";
      } else if (path.equals("/live.m3u8")) {
        // The first fetch lists s1..s3; the refresh overlaps it, lists s4 twice and ends.
        body = liveFetches.incrementAndGet() == 1
            ? "#EXTM3U\n#EXT-X-TARGETDURATION:1\ns1.ts\ns2.ts\ns3.ts\n"
            : "#EXTM3U\n#EXT-X-TARGETDURATION:1\ns2.ts\ns3.ts\ns4.ts\ns4.ts\n#EXT-X-ENDLIST\n";
      } else if (path.equals("/enc.m3u8")) {
        body = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k\"\n#EXTINF:2,\nseg1.ts\n";
      } else if (path.matches("/s\\d\\.ts")) {
        body = path.substring(1, 3);
      } else if (path.startsWith("/seg")) {
        body = path.equals("/seg1.ts") ? "AAAA" : "BBBB";
      } else if (path.equals("/stream.ts")) {
        token = ex.getRequestHeaders().getFirst("X-Token");
        agent = ex.getRequestHeaders().getFirst("User-Agent");
        body = "x".repeat(1000);
      } else {
        ex.sendResponseHeaders(404, -1);
        ex.close();
        return;
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String event(String detail) {
    return "window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event(\"rec\"," + JSONObject.quote(detail) + ")";
  }

  private String lastScript() {
    return shadowOf(activity.web).getLastEvaluatedJavascript();
  }

  private JSONObject entry(String id) throws Exception {
    JSONArray list = new JSONArray(rec.recList());
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getString("id").equals(id)) {
        return list.getJSONObject(i);
      }
    }
    return null;
  }

  private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
    long deadline = System.currentTimeMillis() + 15000;
    while (!done.call() && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void hlsRecordingTakesTheBestVariantsSegmentsAndReportsDone() throws Exception {
    String id = rec.recStart(new JSONObject().put("url", base + "/master.m3u8").put("title", "News")
        .put("chName", "Ch 1").toString());
    assertEquals(event(id + ":recording"), lastScript());
    waitFor(() -> event(id + ":done").equals(lastScript()));
    assertEquals(event(id + ":done"), lastScript());
    JSONObject entry = entry(id);
    assertEquals("done", entry.getString("state"));
    assertTrue(entry.getString("file").endsWith(" Ch 1 - News.ts"));
    File file = new File(PlaybackUtils.getDownloadDir(), entry.getString("file"));
    assertEquals("AAAABBBB", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void progressiveRecordingStopsListsPlaysAndDeletes() throws Exception {
    String id = rec.recStart(new JSONObject().put("url", base + "/stream.ts").put("chName", "Ch").toString());
    waitFor(() -> entry(id).getLong("bytes") >= 1000);
    rec.recStop(id);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(event(id + ":done"), lastScript());

    JSONObject entry = entry(id);
    assertEquals("done", entry.getString("state"));
    File file = new File(PlaybackUtils.getDownloadDir(), entry.getString("file"));
    assertEquals(file.length(), entry.getLong("bytes"));
    assertTrue(file.length() >= 1000);
    assertEquals("file://" + file.getAbsolutePath(), rec.recPlayUrl(id));

    rec.recDelete(id);
    assertFalse(file.exists());
    assertEquals(null, entry(id));
    assertEquals("", rec.recPlayUrl(id));
  }

  @Test
  public void rawRecordingSendsHeadersAndEndsAtStopInOrStopAt() throws Exception {
    JSONObject request = new JSONObject().put("url", base + "/stream.ts")
        .put("headers", new JSONObject().put("X-Token", "t1").put("User-Agent", "Box").put("Bad Name", "x"));
    String byIn = rec.recStart(new JSONObject(request.toString()).put("stopIn", 1000).toString());
    assertEquals(event(byIn + ":recording"), lastScript());
    String byAt = rec.recStart(new JSONObject(request.toString())
        .put("stopAt", System.currentTimeMillis() + 1000).toString());
    waitFor(() -> !"recording".equals(entry(byIn).getString("state"))
        && !"recording".equals(entry(byAt).getString("state")));
    for (String id : new String[] {byIn, byAt}) {
      JSONObject entry = entry(id);
      assertEquals("done", entry.getString("state"));
      assertTrue(entry.getLong("bytes") >= 1000);
    }
    assertTrue(lastScript().endsWith(":done\")"));
    assertEquals("t1", token);
    assertEquals("Box", agent);
  }

  @Test
  public void liveHlsWritesNewSegmentsInOrderWithoutRepeats() throws Exception {
    String id = rec.recStart(new JSONObject().put("url", base + "/live.m3u8").toString());
    waitFor(() -> event(id + ":done").equals(lastScript()));
    File file = new File(PlaybackUtils.getDownloadDir(), entry(id).getString("file"));
    assertEquals("s2s3s4", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void encryptedFailingAndNonHttpStreamsAreRefused() throws Exception {
    String encrypted = rec.recStart(new JSONObject().put("url", base + "/enc.m3u8").toString());
    String missing = rec.recStart(new JSONObject().put("url", base + "/none.ts").put("stopIn", 1000).toString());
    waitFor(() -> !"recording".equals(entry(encrypted).getString("state"))
        && !"recording".equals(entry(missing).getString("state")));
    assertEquals("failed", entry(encrypted).getString("state"));
    assertEquals("This stream is encrypted and cannot be recorded", entry(encrypted).getString("error"));
    assertEquals("failed", entry(missing).getString("state"));
    assertEquals("HTTP 404", entry(missing).getString("error"));

    IllegalArgumentException error = org.junit.Assert.assertThrows(IllegalArgumentException.class,
        () -> rec.recStart(new JSONObject().put("url", "ftp://127.0.0.1/a.ts").toString()));
    assertEquals("no stream address", error.getMessage());
  }

  @Test
  public void listMergesLiveAndSavedEntriesNewestFirstAndDeleteStaysInTheDirectory() throws Exception {
    File dir = PlaybackUtils.getDownloadDir();
    save(dir, "rold", 1000, "recording", 0, "old.ts");
    save(dir, "rhalf", 2000, "recording", 5, "half.ts");
    Files.write(new File(dir, "half.ts").toPath(), "12345678".getBytes(StandardCharsets.UTF_8));
    save(dir, "rgone", 3000, "done", 9, "gone.ts");
    save(dir, "rout", 500, "done", 1, "../outside.ts");
    File outside = new File(dir.getParentFile(), "outside.ts");
    File victim = new File(dir.getParentFile(), "victim.json");
    Files.write(outside.toPath(), new byte[] {1});
    Files.write(victim.toPath(), new byte[] {1});
    String live = rec.recStart(new JSONObject().put("url", base + "/stream.ts").toString());

    JSONArray list = new JSONArray(rec.recList());
    java.util.List<String> order = new java.util.ArrayList<>();
    for (int i = 0; i < list.length(); i++) {
      order.add(list.getJSONObject(i).getString("id"));
    }
    assertTrue(order.indexOf(live) < order.indexOf("rgone"));
    assertTrue(order.indexOf("rgone") < order.indexOf("rhalf"));
    assertTrue(order.indexOf("rhalf") < order.indexOf("rold"));
    assertEquals("recording", entry(live).getString("state"));
    assertEquals("missing", entry("rgone").getString("state"));
    assertEquals("done", entry("rhalf").getString("state"));
    assertEquals(8, entry("rhalf").getLong("bytes"));
    assertEquals("failed", entry("rold").getString("state"));

    rec.recStop(live);
    assertEquals("done", entry(live).getString("state"));
    assertEquals("", rec.recPlayUrl("../victim"));
    assertEquals("", rec.recPlayUrl("rout"));
    rec.recDelete("../victim");
    rec.recDelete("rout");
    assertTrue(victim.exists());
    assertTrue(outside.exists());
    assertEquals(null, entry("rout"));
  }

  private void save(File dir, String id, long start, String state, long bytes, String file) throws Exception {
    String json = new JSONObject().put("id", id).put("start", start).put("state", state).put("bytes", bytes)
        .put("file", file).toString();
    Files.write(new File(dir, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
  }
}
