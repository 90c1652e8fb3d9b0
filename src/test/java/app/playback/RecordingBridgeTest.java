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
      } else if (path.startsWith("/seg")) {
        body = path.equals("/seg1.ts") ? "AAAA" : "BBBB";
      } else if (path.equals("/stream.ts")) {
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
}
