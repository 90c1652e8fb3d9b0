/*
 * Drives the TileController that MainActivity registers on its WebView as AquaPlayTiles, calling
 * its tile methods the way the page would, against a loopback HTTP server that serves a tiny
 * playlist on one path and a 404 on another. Tile work and page notifications run as main-looper
 * tasks. idle drains those tasks and copies each JavaScript string evaluated on the WebView into
 * scripts, so event order is checked by position in that list. awaitEvent polls with real sleeps,
 * because the stream request is answered on the server's own thread rather than on the looper.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.aquaplay.tv.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** AquaPlayTiles as the page drives it: play, events, mute, layout, stop, out-of-range indices. */
@RunWith(RobolectricTestRunner.class)
public class TileControllerTest {
  /**
   * One 2-second segment. No server context answers seg0.ts, so the tests assert on events only up
   * to "playing".
   */
  private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n";

  private HttpServer server;
  /**
   * Written by the server's handler thread and read by the test thread, hence volatile.
   */
  private volatile String tileHeader;
  private MainActivity activity;
  private TileController tiles;
  /**
   * Distinct scripts evaluated on the WebView, in the order idle saw them.
   */
  private final List<String> scripts = new ArrayList<>();

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the system pick a free port, which url reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/live.m3u8", exchange -> {
      tileHeader = exchange.getRequestHeaders().getFirst("X-Tile");
      respond(exchange, 200, PLAYLIST);
    });
    server.createContext("/gone.m3u8", exchange -> respond(exchange, 404, "gone"));
    server.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The test holds the same object the page reaches, so its calls take the page's path.
    tiles = (TileController) shadowOf(activity.web).getJavascriptInterface("AquaPlayTiles");
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void playJoinsRootAfterVideoAndReportsBufferingThenPlaying() {
    // Options stored for tile 1 here are consumed by the next tilePlay on that tile.
    tiles.tilePrepare(1, "{\"headers\":{\"X-Tile\":\"yes\"}}");
    tiles.tilePlay(1, url("/live.m3u8"));
    awaitEvent("1:playing");

    // Tile 1 is the first tile made, so its view sits directly after child 0.
    assertSame(tiles.tiles[1].view, activity.root.getChildAt(1));
    assertTrue(events().indexOf(event("1:buffering")) >= 0);
    assertTrue(events().indexOf(event("1:buffering")) < events().indexOf(event("1:playing")));
    // The prepared options reach the stream request, and are taken once.
    assertEquals("yes", tileHeader);
    assertNull(tiles.urls[1]);
  }

  @Test
  public void failingStreamReportsError() {
    tiles.tilePlay(2, url("/gone.m3u8"));
    // A 404 on the playlist is reported with this fixed message, not with the status code.
    awaitEvent("2:error:Stream not found (channel may be offline)");
  }

  @Test
  public void muteSetsPlayerVolume() {
    tiles.tilePlay(0, url("/live.m3u8"));
    awaitEvent("0:playing");
    u.y_2 player = (u.y_2) tiles.tiles[0].player;
    // A new tile starts muted.
    assertEquals(0f, player.volume, 0f);

    tiles.tileMute(0, false);
    // Mute is applied by a posted task, so the looper must run before the volume changes.
    idle();
    assertEquals(1f, player.volume, 0f);
    tiles.tileMute(0, true);
    idle();
    assertEquals(0f, player.volume, 0f);
  }

  @Test
  public void rectSizesAndPlacesViewScaledToRoot() {
    // Arguments read as x, y, width, height, then the page's reference size. Each value is scaled
    // by root size over reference size; a 1920-pixel-wide root gives fx 1.5, width 480 and left
    // margin 960.
    tiles.tileRect(2, 640, 360, 320, 180, 1280, 720);
    idle();

    View view = (View) tiles.tiles[2].view;
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
    double fx = activity.root.getWidth() / 1280.0;
    double fy = activity.root.getHeight() / 720.0;
    // Guards against a zero-sized root, which would make every expected value 0 and pass
    // trivially.
    assertTrue(fx > 0 && fy > 0);
    assertEquals(Math.round(320 * fx), params.width);
    assertEquals(Math.round(180 * fy), params.height);
    assertEquals(Math.round(640 * fx), params.leftMargin);
    assertEquals(Math.round(360 * fy), params.topMargin);
  }

  @Test
  public void stopAndStopAllReleasePlayersAndShrinkViews() {
    tiles.tilePlay(0, url("/live.m3u8"));
    tiles.tilePlay(1, url("/live.m3u8"));
    awaitEvent("0:playing");
    awaitEvent("1:playing");
    u.y_2 first = (u.y_2) tiles.tiles[0].player;
    // Playing again on a tile releases its old player.
    tiles.tilePlay(0, url("/live.m3u8"));
    // Wait for a second "0:playing", since the first one from the earlier player is still in
    // scripts.
    awaitEvent("0:playing", 2);
    assertTrue(first.released);
    tiles.tileRect(0, 0, 0, 640, 360, 1280, 720);
    tiles.tileRect(1, 640, 0, 640, 360, 1280, 720);
    idle();

    u.y_2 zero = (u.y_2) tiles.tiles[0].player;
    tiles.tileStop(0);
    idle();
    assertNull(tiles.tiles[0].player);
    assertTrue(zero.released);
    // A stopped tile keeps its view but shrinks it to 1x1 rather than removing it.
    assertOnePixel(tiles.tiles[0].view);
    assertNotNull(tiles.tiles[1].player);

    u.y_2 one = (u.y_2) tiles.tiles[1].player;
    tiles.tileStopAll();
    idle();
    assertNull(tiles.tiles[1].player);
    assertTrue(one.released);
    assertOnePixel(tiles.tiles[1].view);
  }

  @Test
  public void indexOutsideRangeIsIgnored() {
    // Baseline child count: no out-of-range call may add a view.
    int children = activity.root.getChildCount();
    tiles.tilePrepare(4, "{}");
    tiles.tilePlay(4, url("/live.m3u8"));
    tiles.tilePlay(-1, url("/live.m3u8"));
    tiles.tileMute(5, false);
    tiles.tileRect(7, 0, 0, 10, 10, 100, 100);
    tiles.tileStop(4);
    tiles.tileStop(-1);
    idle();

    assertEquals(children, activity.root.getChildCount());
    for (String script : scripts) {
      // No tile event may reach the page for any ignored index.
      assertTrue(script, !script.contains("\"tile\""));
    }
  }

  @Test
  public void tileViewsStackInIndexOrderAfterVideo() {
    // Tiles are made on first use; each view goes after child 0 and after the lower tiles.
    tiles.tileMute(3, true);
    tiles.tileMute(1, true);
    tiles.tileMute(2, true);
    idle();

    assertSame(tiles.tiles[1].view, activity.root.getChildAt(1));
    assertSame(tiles.tiles[2].view, activity.root.getChildAt(2));
    assertSame(tiles.tiles[3].view, activity.root.getChildAt(3));
    // The WebView stays the topmost child, above every tile.
    assertSame(activity.web, activity.root.getChildAt(activity.root.getChildCount() - 1));
    assertTrue(tiles.tiles[3].view instanceof TextureView);
  }

  private static void assertOnePixel(Object view) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) view).getLayoutParams();
    assertEquals(1, params.width);
    assertEquals(1, params.height);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static String event(String detail) {
    // The exact string the controller evaluates; the && guards make it a no-op when the page has
    // not defined the handler.
    return "window.AquaPlayShell&&AquaPlayShell.event&&AquaPlayShell.event(\"tile\",\"" + detail + "\")";
  }

  private List<String> events() {
    idle();
    return scripts;
  }

  /** Runs the main looper's due tasks one by one, keeping every script the page is given. */
  private void idle() {
    // Robolectric keeps only the last evaluated script, so it is read after every single task
    // rather than once at the end.
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    while (!looper.isIdle()) {
      looper.runOneTask();
      String script = shadowOf(activity.web).getLastEvaluatedJavascript();
      // A script equal to the previous entry is skipped, because the last script stays reported
      // across tasks that evaluate nothing; two identical scripts in a row are therefore recorded
      // once.
      if (script != null && (scripts.isEmpty() || !script.equals(scripts.get(scripts.size() - 1)))) {
        scripts.add(script);
      }
    }
  }

  private void awaitEvent(String detail) {
    awaitEvent(detail, 1);
  }

  private void awaitEvent(String detail, int times) {
    // Gives up after 20 seconds; each pass drains the looper through count, events and idle.
    long end = System.currentTimeMillis() + 20000;
    while (count(event(detail)) < times) {
      assertTrue("no tile event " + detail + " in " + scripts, System.currentTimeMillis() < end);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  private int count(String script) {
    int n = 0;
    for (String s : events()) {
      if (s.equals(script)) {
        n++;
      }
    }
    return n;
  }

  private static void respond(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // The length is known in advance, so the response is sent with a fixed length; closing the
    // stream ends the exchange.
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
