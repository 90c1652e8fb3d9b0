/*
 * Starts MainActivity under Robolectric and checks, through its WebView's shadow, that the bundled
 * index page was loaded and that each of five JavaScript interface names has a registered object,
 * printing the URL and each bridge's class.
 */
package com.aquaplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start: MainActivity loads the page and registers the five bridges. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startsWithPageAndBridges() {
    // setup() drives the activity through create, start and resume, so the page load and the
    // bridge registration must have happened by the time it returns.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowWebView web = shadowOf(activity.web);
    System.out.println("page: " + web.getLastLoadedUrl());
    assertEquals("https://appassets.androidplatform.net/assets/index.html", web.getLastLoadedUrl());
    for (String name : new String[] {"AquaPlayNative", "AquaPlayNova", "AquaPlayTiles", "AquaPlayBilling", "AquaPlayRec"}) {
      Object bridge = web.getJavascriptInterface(name);
      assertNotNull(name, bridge);
      System.out.println("javascript: " + name + " = " + bridge.getClass().getName());
    }
  }
}
